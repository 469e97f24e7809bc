package mirivio.cooba.abilities.encounter

import mirivio.cooba.abilities.AbilityAccess
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents
import net.minecraft.class_2561
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

/**
 * Encounter-rate out-of-battle abilities, tracked per player from the party lead.
 *
 *  - Arena Trap / Illuminate / No Guard: doubled wild encounter rate,
 *    exposed through hasEncounterBonus(playerId).
 */
object EncounterRateAbilities {

    private val activeAbilities = ConcurrentHashMap<UUID, String>()

    // Doubled encounter rate
    private val doubled = setOf("arenatrap", "illuminate", "noguard")

    // Reduced encounter rate
    private val reduced = setOf("infiltrator", "stench", "whitesmoke", "quickfeet", "sandveil", "snowcloak")

    // Level-matching
    private val levelMatch = setOf("hustle", "pressure", "vitalspirit")

    // Force wild encounter type
    private val typeAbilities = mapOf(
        "flashfire" to "fire",
        "harvest" to "grass",
        "lightningrod" to "electric",
        "static" to "electric",
        "magnetpull" to "steel",
        "stormdrain" to "water",
        "swarm" to "bug"
    )

    fun initialize() {
        ServerTickEvents.END_SERVER_TICK.register(ServerTickEvents.EndTick { server ->
            val online = HashSet<UUID>()
            server.method_3760().method_14571().forEach { player ->
                online.add(player.method_5667())
                val ability = runCatching { AbilityAccess.ability(AbilityAccess.lead(player)) }.getOrNull()
                val tracked = ability?.takeIf { a ->
                    a in doubled || a in reduced || a in levelMatch || typeAbilities.containsKey(a)
                        || a in setOf("intimidate", "keeneye", "cutecharm")
                }
                // Untracked or missing abilities are stored as an empty string, so the previous
                // value can still be compared. Every query then treats the player as having no
                // ability.
                val old = activeAbilities.put(player.method_5667(), tracked ?: "")
                // The message is sent only when a doubling ability first becomes the tracked one,
                // not on every tick it stays active.
                if (tracked != null && tracked != old && tracked in doubled) {
                    player.method_7353(
                        class_2561.method_43470(
                            "Out-of-battle ability activated: ${displayName(tracked)}. Wild encounter rate doubled."
                        ),
                        false
                    )
                }
            }
            // Players absent from this tick's online list lose their entry, so the map holds only
            // currently online players.
            activeAbilities.keys.removeIf { it !in online }
        })
    }

    /** True when the player's ability should double nearby wild encounter rates. */
    fun hasEncounterBonus(playerId: UUID): Boolean = activeAbilities[playerId] in doubled

    /** True when any encounter modifier (doubled or reduced) is active. */
    fun hasEncounterModifier(playerId: UUID): Boolean {
        val a = activeAbilities[playerId]
        return a in doubled || a in reduced
    }

    /** Multiplies the spawn interval delay. Doubled=0.5(inverse), Reduced=8×, Normal=1×. */
    fun encounterDelayMultiplier(playerId: UUID): Float {
        // A player with no entry gets the normal delay. The empty string falls through to the
        // normal delay as well.
        val a = activeAbilities[playerId] ?: return 1f
        return when {
            // The delay is halved, so spawns come twice as often. Reduced abilities wait eight
            // times longer, so one spawn arrives in the time of eight normal ones.
            a in doubled -> 0.5f
            a in reduced -> 8f
            else -> 1f
        }
    }

    /** Null when no out-of-battle ability is active. */
    fun activeAbility(playerId: UUID): String? = activeAbilities[playerId]?.takeIf { it.isNotEmpty() }

    /** True for Hustle, Pressure, Vital Spirit. */
    fun isLevelMatch(playerId: UUID): Boolean = activeAbilities[playerId] in levelMatch

    /** Non-null when ability forces wild encounter type (Flash Fire, Magnet Pull, etc). */
    fun forcedType(playerId: UUID): String? = activeAbilities[playerId]?.let { typeAbilities[it] }

    /** True when Cute Charm is active. */
    fun hasCuteCharm(playerId: UUID): Boolean = activeAbilities[playerId] == "cutecharm"

    /** True when Intimidate or Keen Eye is active. */
    fun hasSpawnPrevention(playerId: UUID): Boolean =
        activeAbilities[playerId] in setOf("intimidate", "keeneye")

    /**
     * Only the first letter is raised, so "arenatrap" shows as "Arenatrap".
     */
    private fun displayName(value: String): String =
        value.replaceFirstChar { it.uppercase() }
}
