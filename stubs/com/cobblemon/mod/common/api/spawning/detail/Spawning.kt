/* Stand-in for Cobblemon's spawn details, the pool they are retrieved from, and the action that spawns one. */
package com.cobblemon.mod.common.api.spawning.detail

import com.cobblemon.mod.common.api.pokemon.PokemonProperties
import com.cobblemon.mod.common.api.spawning.position.SpawnablePosition
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity

class PokemonSpawnDetail(val pokemon: PokemonProperties, val bucket: String)

class SpawnPool(private val details: List<PokemonSpawnDetail>) {
    fun retrieve(bucket: String, position: SpawnablePosition): List<PokemonSpawnDetail> = details.filter { it.bucket == bucket }
}

class PokemonSpawnAction(val detail: PokemonSpawnDetail, private val position: SpawnablePosition) {
    fun createEntity(): PokemonEntity? = PokemonEntity(position.world, position.position, detail.pokemon.create())
}
