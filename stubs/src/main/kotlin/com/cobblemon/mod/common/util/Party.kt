// Stand-in for Cobblemon's player parties: not the real mod.
package com.cobblemon.mod.common.util

import com.cobblemon.mod.common.api.pokemon.Pokemon
import java.util.UUID
import net.minecraft.class_3222

class PlayerPartyStore(private val player: class_3222) {
    val pokemon = mutableListOf<Pokemon>()

    /**
     * This stub appends with no size check, unlike Cobblemon's party, which holds at most six
     * Pokémon.
     */
    fun add(pokemon: Pokemon): Boolean {
        this.pokemon += pokemon
        player.field_13995?.print("${player.name}: party + $pokemon")
        return true
    }
}

private val parties = HashMap<UUID, PlayerPartyStore>()

fun class_3222.party() = parties.getOrPut(method_5667()) { PlayerPartyStore(this) }
