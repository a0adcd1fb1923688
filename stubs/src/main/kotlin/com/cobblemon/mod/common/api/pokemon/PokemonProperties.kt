// Stand-in for Cobblemon's PokemonProperties and Pokemon: not the real mod. It knows a short list of species.
package com.cobblemon.mod.common.api.pokemon

import net.minecraft.class_2487
import net.minecraft.class_3222

class Pokemon(val species: String, val level: Int, val shiny: Boolean) {
    val persistentData = class_2487()

    override fun toString() = "$species Lv.$level" + if (shiny) " shiny" else ""
}

class PokemonProperties(private val species: String, private val level: Int, private val shiny: Boolean) {
    fun create(player: class_3222? = null) = Pokemon(species, level, shiny)

    companion object {
        // Only these eleven species parse in this stub, whereas Cobblemon accepts every registered
        // species.
        private val SPECIES = setOf(
            "bulbasaur", "charmander", "squirtle", "pikachu", "eevee",
            "chikorita", "cyndaquil", "totodile", "treecko", "torchic", "mudkip"
        )

        /** Reads a species name, `level=N` and `shiny`; throws for anything else. */
        fun parse(properties: String): PokemonProperties {
            var species: String? = null
            var level = 1
            var shiny = false
            for (word in properties.trim().split(Regex(" +"))) when {
                word == "shiny" -> shiny = true
                word.startsWith("level=") -> level = word.substringAfter("=").toInt()
                word.lowercase() in SPECIES -> species = word.lowercase()
                else -> throw IllegalArgumentException("Unknown property or species: $word")
            }
            return PokemonProperties(species ?: throw IllegalArgumentException("No species given"), level, shiny)
        }
    }
}
