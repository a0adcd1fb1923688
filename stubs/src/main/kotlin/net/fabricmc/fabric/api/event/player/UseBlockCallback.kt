// Stand-in for Fabric API's UseBlockCallback: not the real API. Fired on a right-click of a block.
package net.fabricmc.fabric.api.event.player

import net.fabricmc.fabric.api.event.Event
import net.minecraft.class_1268
import net.minecraft.class_1269
import net.minecraft.class_1657
import net.minecraft.class_1937
import net.minecraft.class_3965

fun interface UseBlockCallback {
    fun interact(player: class_1657, world: class_1937, hand: class_1268, hitResult: class_3965): class_1269

    companion object {
        val EVENT = Event<UseBlockCallback>()
    }
}
