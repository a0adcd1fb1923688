// Stand-in for Cobblemon's PokemonEntity: not the real mod.
package com.cobblemon.mod.common.entity.pokemon

import com.cobblemon.mod.common.api.pokemon.Pokemon
import net.minecraft.class_1308
import net.minecraft.class_1937
import net.minecraft.class_2561

class PokemonEntity(world: class_1937, val pokemon: Pokemon) : class_1308(world) {
    override fun method_5477() = class_2561.method_43470(pokemon.toString())
}
