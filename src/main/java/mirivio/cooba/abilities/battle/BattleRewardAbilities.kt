/*
 * Gives held items to the Pokémon of players who win battles, depending on each Pokémon's ability.
 * initialize loads a list of item ids from a bundled resource, tracks the running server through
 * lifecycle events and subscribes to battle victories. onBattleVictory maps each winning actor to
 * player UUIDs through reflection and looks those players up on the server, then rewardParty rolls
 * a chance for each party member and hands the item to setHeldItem. While no server is running,
 * victories are ignored.
 */
package mirivio.cooba.abilities.battle

import mirivio.cooba.abilities.AbilityAccess
import com.cobblemon.mod.common.api.events.CobblemonEvents
import com.cobblemon.mod.common.api.events.battles.BattleVictoryEvent
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents
import net.minecraft.class_1799
import net.minecraft.class_1802
import net.minecraft.class_2960
import net.minecraft.class_3222
import net.minecraft.class_7923
import net.minecraft.server.MinecraftServer
import java.util.UUID
import kotlin.random.Random

object BattleRewardAbilities {
    /**
     * Filled only by loadEligibleItems, with ids in the minecraft or cobblemon namespaces; the
     * pickup roll draws from it.
     */
    private val eligibleItems = mutableListOf<class_2960>()
    /**
     * Set on server start and cleared on stop; onBattleVictory returns early while it is null.
     */
    private var server: MinecraftServer? = null

    /**
     * Each call appends to eligibleItems and registers the handlers again, so it is meant to run
     * once.
     */
    fun initialize() {
        loadEligibleItems()
        ServerLifecycleEvents.SERVER_STARTED.register { server = it }
        ServerLifecycleEvents.SERVER_STOPPED.register { server = null }
        CobblemonEvents.BATTLE_VICTORY.subscribe { onBattleVictory(it) }
    }

    // Collects player UUIDs from a battle actor by reflectively calling its UUID/player getters.
    private fun playerIds(actor: Any): Set<UUID> = listOf(actor.javaClass, actor.javaClass.superclass).filterNotNull()
        .flatMap { it.methods.toList() }
        .filter { it.parameterCount == 0 && it.name.lowercase() in setOf("getplayeruuids", "getplayers", "getplayeruuid", "getuuid") }
        .mapNotNull { runCatching { it.invoke(actor) }.getOrNull() }
        .flatMap { when (it) { is Iterable<*> -> it.toList(); is Array<*> -> it.toList(); else -> listOf(it) } }
        .mapNotNull { value -> when (value) { is UUID -> value; is String -> runCatching { UUID.fromString(value) }.getOrNull(); null -> null; else -> AbilityAccess.property(value.javaClass, value, "uuid") as? UUID } }
        .toSet()

    private fun rewardParty(player: class_3222) {
        val party = runCatching { AbilityAccess.party(player) }.getOrElse { emptyList() }

        party.forEach { pokemon ->
            val ability = AbilityAccess.ability(pokemon)
            val held = runCatching { AbilityAccess.property(pokemon.javaClass, pokemon, "heldItem") as? class_1799 }.getOrNull()

            // The honey chance in percent equals the level. Level 30 passes when nextInt(100) is
            // below 30; levels above 100 clamp to 100, which always passes; an unknown level
            // counts as 1.
            if (ability == "honeygather" && (held == null || held.method_7960())) {
                val level = AbilityAccess.level(pokemon) ?: 1
                if (Random.nextInt(100) < level.coerceIn(1, 100)) {
                    val honey = class_7923.field_41178.method_10223(class_2960.method_60655("cobblemon", "honey"))
                    if (honey != class_1802.field_8162) setHeldItem(pokemon, class_1799(honey))
                }
            }

            // Only Pokémon with no held item get the flat 10% pickup roll.
            if (ability == "pickup" && (held == null || held.method_7960()) && Random.nextInt(100) < 10) {
                // An empty list, such as when the resource is missing, skips this member.
                val id = eligibleItems.randomOrNull() ?: return@forEach
                val item = class_7923.field_41178.method_10223(id)
                if (item != class_1802.field_8162) setHeldItem(pokemon, class_1799(item))
            }
        }
    }

    private fun setHeldItem(pokemon: Any, stack: class_1799) {
        runCatching {
            // Either setter name is accepted. If neither exists the method returns, and
            // runCatching discards any exception from the invoke.
            val setter = pokemon.javaClass.methods.firstOrNull { it.name in setOf("setHeldItem\$common", "setHeldItem") && it.parameterCount == 1 } ?: return
            setter.invoke(pokemon, stack)
        }
    }

    private fun loadEligibleItems() {
        // If the resource is missing, the list stays empty and pickup never gives an item.
        val stream = javaClass.classLoader.getResourceAsStream("data/cooba/loot/eligible_items.txt") ?: return
        stream.bufferedReader().useLines { lines ->
            lines.mapNotNull { class_2960.method_12829(it.trim()) }
                .filter { it.method_12836() == "minecraft" || it.method_12836() == "cobblemon" }
                .forEach(eligibleItems::add)
        }
    }

    private fun onBattleVictory(event: BattleVictoryEvent) {
        val server = server ?: return
        event.winners.forEach { actor ->
            playerIds(actor).forEach { uuid ->
                val player = server.method_3760().method_14602(uuid) ?: return@forEach
                rewardParty(player)
            }
        }
    }
}
