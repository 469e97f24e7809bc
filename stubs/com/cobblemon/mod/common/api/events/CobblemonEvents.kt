/* Stand-in for Cobblemon's events: each is an observable that the host emits. */
package com.cobblemon.mod.common.api.events

import com.cobblemon.mod.common.api.events.battles.BattleVictoryEvent
import com.cobblemon.mod.common.pokemon.Pokemon
import net.minecraft.class_3222

object CobblemonEvents {
    val BATTLE_VICTORY = EventObservable<BattleVictoryEvent>()
    val POKEMON_CAPTURED = EventObservable<PokemonCapturedEvent>()
}

class EventObservable<T> {
    val subscribers = mutableListOf<(T) -> Unit>()

    fun subscribe(handler: (T) -> Unit) {
        subscribers += handler
    }

    fun emit(event: T) = subscribers.forEach { it(event) }
}

class PokemonCapturedEvent(val pokemon: Pokemon, val player: class_3222)
