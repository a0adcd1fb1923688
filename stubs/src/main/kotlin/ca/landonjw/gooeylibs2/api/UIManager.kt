// Stand-in for GooeyLibs' UIManager: not the real library. It keeps the page each player has open.
package ca.landonjw.gooeylibs2.api

import ca.landonjw.gooeylibs2.api.button.ButtonAction
import ca.landonjw.gooeylibs2.api.page.GooeyPage
import java.util.UUID
import net.minecraft.class_3222

object UIManager {
    private val open = HashMap<UUID, GooeyPage>()

    /**
     * Records and prints the page; GooeyLibs opens a chest screen instead.
     */
    fun openUIForcefully(player: class_3222, page: GooeyPage) {
        open[player.method_5667()] = page
        val slots = page.template.buttons.entries.joinToString { "slot ${it.key} ${it.value.display}" }
        player.field_13995?.print("${player.name} opens '${page.title.string}' (${page.template.rows} rows): $slots")
    }

    fun closeUI(player: class_3222) {
        if (open.remove(player.method_5667()) != null) player.field_13995?.print("${player.name}: menu closed")
    }

    /** The stand-in server's click on a slot of the page the player has open. */
    fun click(player: class_3222, slot: Int) {
        open[player.method_5667()]?.template?.buttons?.get(slot)?.onClick?.accept(ButtonAction(player))
    }
}
