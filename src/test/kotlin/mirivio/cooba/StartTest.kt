/*
 * Checks what `Loader.start()` reports and registers. `start()` is lazy and `Hosted` already
 * called it, so this call returns the same map without initializing again. Mixin names are
 * stripped of their package, and `single()` throws unless each mixin has exactly one target.
 */
package mirivio.cooba

import com.cobblemon.mod.common.api.events.CobblemonEvents
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents
import net.fabricmc.loader.Loader
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class StartTest : Hosted() {
    @Test
    fun `the loader applies all five mixins to their targets and the mod registers every group's hooks`() {
        assertEquals(
            mapOf(
                "DropTableMixin" to "com.cobblemon.mod.common.api.drop.DropTable",
                "PlayerSpawnerMixin" to "com.cobblemon.mod.common.api.spawning.spawner.PlayerSpawner",
                "PokeRodFishingMixin" to "com.cobblemon.mod.common.entity.fishing.PokeRodFishingBobberEntity",
                "PokemonSpawnActionMixin" to "com.cobblemon.mod.common.api.spawning.detail.PokemonSpawnAction",
                "TypeForcingSpawnPoolMixin" to "com.cobblemon.mod.common.api.spawning.detail.SpawnPool",
            ),
            Loader.start().map { (mixin, targets) -> mixin.removePrefix("mirivio.cooba.mixin.") to targets.single() }.toMap(),
        )
        // Counted exactly, so adding or removing a tick hook in the mod changes this number.
        assertEquals(3, ServerTickEvents.END_SERVER_TICK.listeners.size)
        assertTrue(ServerLifecycleEvents.SERVER_STARTED.listeners.isNotEmpty() && ServerLifecycleEvents.SERVER_STOPPED.listeners.isNotEmpty())
        assertTrue(CobblemonEvents.BATTLE_VICTORY.subscribers.isNotEmpty() && CobblemonEvents.POKEMON_CAPTURED.subscribers.isNotEmpty())
    }
}
