/* Stand-in for Cobblemon's Pokémon entity: its world, position and Pokémon. */
package com.cobblemon.mod.common.entity.pokemon

import com.cobblemon.mod.common.pokemon.Pokemon
import net.minecraft.class_1309
import net.minecraft.class_243
import net.minecraft.class_3218

class PokemonEntity(val world: class_3218, position: class_243, val pokemon: Pokemon) : class_1309() {
    val x = position.x
    val y = position.y
    val z = position.z
}
