/*
 * Watches block interactions. When one hits a block recorded in a menu file, it shows that menu's
 * starter as a single button on a GooeyLibs page; clicking the button gives the Pokémon and
 * records the choice. Menu files are read from disk on each qualifying interaction. Choices live
 * in chosenData, which is loaded once from chosen.json and written back in full after each pick. A
 * player with any recorded choice is refused by every menu.
 */
package com.lanmetix

import ca.landonjw.gooeylibs2.api.UIManager
import ca.landonjw.gooeylibs2.api.button.GooeyButton
import ca.landonjw.gooeylibs2.api.page.GooeyPage
import ca.landonjw.gooeylibs2.api.template.types.DispenserTemplate
import com.cobblemon.mod.common.CobblemonSounds
import com.cobblemon.mod.common.api.pokemon.PokemonProperties
import com.cobblemon.mod.common.item.PokemonItem
import com.cobblemon.mod.common.util.party
import net.fabricmc.fabric.api.event.player.UseBlockCallback
import net.fabricmc.loader.api.FabricLoader
import net.minecraft.class_1268
import net.minecraft.class_1269
import net.minecraft.class_2561
import net.minecraft.class_3222
import net.minecraft.class_3419
import org.json.JSONArray
import org.json.JSONObject
import java.io.File

object StarterMenuHandler {
    private val configDir: File = FabricLoader.getInstance()
        .configDir
        .resolve("customstartermenu")
        .toFile()
        .apply { mkdirs() }
    private val menusFolder: File = File(configDir, "menus").apply { mkdirs() }
    /**
     * Created as an empty object when missing, so the read in the next field always finds a file.
     */
    private val chosenFile: File = File(configDir, "chosen.json").apply {
        parentFile.mkdirs()
        if (!exists()) writeText("{}")
    }
    /**
     * Kept in memory for as long as the object lives. Keys are player UUID strings and values are
     * the menu file name chosen from; later edits to chosen.json on disk are not read again.
     */
    private val chosenData = JSONObject(chosenFile.readText())

    fun register() {
        UseBlockCallback.EVENT.register { player, world, hand, hitResult ->
            if (world.field_9236 || player !is class_3222 || hand != class_1268.field_5808) {
                return@register class_1269.field_5811
            }

            // Determine if this block corresponds to a menu
            val worldId = world.method_27983().method_29177().toString()
            // Every menu file is parsed on each qualifying click, and the first one whose world
            // and x, y, z match wins, in listFiles order; a null listing counts as empty.
            for (file in menusFolder.listFiles() ?: emptyArray()) {
                val json = JSONObject(file.readText())
                val block = json.optJSONObject("block") ?: continue
                if (block.optString("world") != worldId) continue
                val pos = hitResult.method_17777()
                if (pos.method_10263() != block.getInt("x") || pos.method_10264() != block.getInt("y") || pos.method_10260() != block.getInt("z")) continue

                // Player matched a menu block
                val playerUuid = player.method_5667().toString()
                if (chosenData.has(playerUuid)) {
                    player.method_7353(class_2561.method_43470("You have already chosen a starter."), false)
                    // field_5812 is returned whenever a menu block matched: when the player is
                    // refused, shown the menu, or shown nothing because the menu has no starters.
                    return@register class_1269.field_5812
                }
                val starters = json.optJSONArray("starters") ?: JSONArray()
                openMenu(player, starters, playerUuid, file.nameWithoutExtension)
                return@register class_1269.field_5812
            }

            class_1269.field_5811
        }
    }

    private fun openMenu(
        player: class_3222,
        starters: JSONArray,
        playerUuid: String,
        menuId: String
    ) {
        // With no starters, no sound plays and no page opens, yet the caller still returns
        // field_5812.
        if (starters.length() == 0) return
        player.method_17356(CobblemonSounds.VILLAGER_WORK_NURSE, class_3419.field_15248, 1F, 1F)

        // Only the first starter entry is shown; later entries are not read here.
        val starterData = starters.getJSONObject(0)
        val speciesName = starterData.getString("species")
        val level = starterData.getInt("level")
        val shiny = starterData.optBoolean("shiny", false)
        // Same string shape as the check in /csm add, e.g. "bulbasaur level=5 shiny".
        val propString = "$speciesName level=$level" + if (shiny) " shiny" else ""
        val props = PokemonProperties.parse(propString)
        val iconStack = PokemonItem.from(props)

        val button = GooeyButton.builder()
            .display(iconStack)
            .onClick { action ->
                val clicker = action.player
                // A new Pokémon is created from the properties for whoever clicked and is then
                // added to their party.
                val pokemonProps = PokemonProperties.parse(propString)
                val pokemon = pokemonProps.create(clicker)
                clicker.party().add(pokemon)
                // Only the first letter is raised, so "bulbasaur" shows as "Bulbasaur".
                val display = speciesName.replaceFirstChar { it.uppercaseChar() }
                clicker.method_7353(class_2561.method_43470("You received your starter: $display!"), false)
                // The key is the UUID captured when the menu opened and the value is the menu file
                // name; the whole map is then rewritten to chosen.json.
                chosenData.put(playerUuid, menuId)
                chosenFile.writeText(chosenData.toString(4))
                UIManager.closeUI(clicker)
            }
            .build()

        // fill(null) empties all nine slots of the 3x3 grid, and set(1, 1) places the single
        // button in the centre.
        val template = DispenserTemplate.builder()
            .fill(null)
            .set(1, 1, button)
            .build()

        val page = GooeyPage.builder()
            .template(template)
            .title(class_2561.method_43470("Choose Your Starter"))
            .build()

        UIManager.openUIForcefully(player, page)
    }
}
