/*
 * Stand-in for Cobblemon, which is served by no registry here: its party storage, and the items it registers in the
 * game's item registry.
 */
package com.cobblemon.mod.common

import com.cobblemon.mod.common.pokemon.Pokemon
import net.minecraft.class_2960
import net.minecraft.class_3222
import net.minecraft.class_7923
import java.util.UUID

object Cobblemon {
    val storage = PokemonStoreManager()

    init {
        listOf("honey", "oran_berry", "poke_ball").forEach { class_7923.field_41178.register(class_2960.method_60655("cobblemon", it)) }
    }
}

class PokemonStoreManager {
    private val parties = HashMap<UUID, PartyStore>()

    fun getParty(player: class_3222): PartyStore = parties.getOrPut(player.method_5667()) { PartyStore() }
}

/** A player's party; its slots in order, the first one leading. */
class PartyStore {
    val slots = mutableListOf<Pokemon>()
}
