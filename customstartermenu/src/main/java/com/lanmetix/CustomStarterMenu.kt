/*
 * Mod entry point that registers the /csm commands and the menu-block listener at startup, then
 * logs that initialization has finished.
 */
package com.lanmetix

import net.fabricmc.api.ModInitializer
import org.slf4j.LoggerFactory

class CustomStarterMenu : ModInitializer {
    override fun onInitialize() {
        // Register slash commands
        StarterMenuCommands.register()
        // Register block-use handler
        StarterMenuHandler.register()
        logger.info("CustomStarterMenu initialized.")
    }

    companion object {
        private val logger = LoggerFactory.getLogger("customstartermenu")
    }
}
