/*
 * When a Pokémon is captured, reads the player and the caught Pokémon from the event by
 * reflection. If the player's lead has ability "synchronize", it copies the lead's nature onto the
 * catch. A missing property or a failed lookup ends the handler without changes.
 */
package mirivio.cooba.abilities.capture

import mirivio.cooba.abilities.AbilityAccess
import com.cobblemon.mod.common.api.events.CobblemonEvents

object SynchronizeAbility {
    fun initialize() {
        CobblemonEvents.POKEMON_CAPTURED.subscribe { event ->
            val player = AbilityAccess.property(event.javaClass, event, "player") ?: return@subscribe
            val caught = AbilityAccess.property(event.javaClass, event, "pokemon") ?: return@subscribe
            // A lead lookup that throws is treated like having no lead, so the capture stays
            // untouched.
            val lead = runCatching { AbilityAccess.lead(player) }.getOrNull() ?: return@subscribe
            if (AbilityAccess.ability(lead) != "synchronize") return@subscribe
            val nature = AbilityAccess.property(lead.javaClass, lead, "nature") ?: return@subscribe
            // Copy the lead's nature onto the caught Pokémon through its reflective setter
            runCatching {
                // Takes the first public one-argument setNature found. If none exists, nothing
                // changes, and runCatching swallows any failure of the call.
                val setter = caught.javaClass.methods.firstOrNull { it.name == "setNature" && it.parameterCount == 1 }
                setter?.invoke(caught, nature)
            }
        }
    }
}
