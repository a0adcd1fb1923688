// Stand-in for Cobblemon's PokemonItem: not the real mod. The stack is named after the Pokémon it shows.
package com.cobblemon.mod.common.item

import com.cobblemon.mod.common.api.pokemon.PokemonProperties
import net.minecraft.class_1792
import net.minecraft.class_1799
import net.minecraft.class_2561
import net.minecraft.class_9334

object PokemonItem {
    fun from(properties: PokemonProperties) = class_1792("cobblemon:pokemon_model").method_7854().apply {
        method_57379(class_9334.field_49631, class_2561.method_43470(properties.create().toString()))
    }
}
