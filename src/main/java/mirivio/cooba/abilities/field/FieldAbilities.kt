/*
 * Records each online player's lead ability at the end of every server tick so hasFishingBonus can
 * answer from a concurrent map instead of looking the ability up per call.
 */
package mirivio.cooba.abilities.field

import mirivio.cooba.abilities.AbilityAccess
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents
import net.minecraft.class_3222

object FieldAbilities {
    private val active = ConcurrentHashMap<UUID, String>()
    private val fishingAbilities = setOf("stickyhold", "suctioncups")

    fun initialize() {
        ServerTickEvents.END_SERVER_TICK.register { server ->
            val online = server.method_3760().method_14571().map(class_3222::method_5667).toHashSet()
            for (player in server.method_3760().method_14571()) {
                // A failed or null lookup stores an empty string, which never matches a fishing
                // ability.
                active[player.method_5667()] =
                    runCatching { AbilityAccess.ability(AbilityAccess.lead(player)) }.getOrNull() ?: ""
            }
            active.keys.removeIf { it !in online }
        }
    }

    fun hasFishingBonus(playerId: UUID) = active[playerId] in fishingAbilities
}
