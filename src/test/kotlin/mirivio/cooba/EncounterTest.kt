/*
 * Checks lead tracking and the spawn rate around a player. The first test expects one activation
 * message for a doubling lead over five ticks and none for others. It also expects lowercase
 * ability ids, null for a lead with no effect, and a player who left to be forgotten after the
 * next tick.
 */
package mirivio.cooba

import com.cobblemon.mod.common.api.spawning.spawner.PlayerSpawner
import com.cobblemon.mod.common.pokemon.Pokemon
import mirivio.cooba.abilities.encounter.EncounterRateAbilities
import net.minecraft.class_3218
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Test

class EncounterTest : Hosted() {
    @Test
    fun `a doubling lead is noticed once over several ticks, other leads never, and a player who left is dropped`() {
        val world = class_3218()
        val arena = player(world, 0.0, Pokemon("Arena Trap"))
        val stench = player(world, 0.0, Pokemon("Stench"))
        val plain = player(world, 0.0, Pokemon("Torrent"))
        tick(world, 5)
        assertEquals(listOf("Out-of-battle ability activated: Arenatrap. Wild encounter rate doubled."), arena.messages.map { it.toString() })
        assertEquals(0, stench.messages.size + plain.messages.size)
        assertEquals(listOf("arenatrap", "stench", null), listOf(arena, stench, plain).map { EncounterRateAbilities.activeAbility(it.uuid) })

        world.players -= stench
        tick(world)
        assertNull(EncounterRateAbilities.activeAbility(stench.uuid))
    }

    @Test
    fun `a doubling lead spawns twice as often, a reducing lead eight times less often, and an inactive spawner is untouched`() {
        val world = class_3218()
        val leads = listOf("No Guard", "White Smoke", "Torrent").map { player(world, 0.0, Pokemon(it)) }
        tick(world)
        val spawns = leads.map { PlayerSpawner(it.uuid, 20f).apply { repeat(800) { tick() } }.spawns }
        // The stub spawns once per 20 ticks: 800 / 20 = 40 plain, 80 when doubled, and 40 / 8 = 5
        // when reduced eight times.
        assertEquals(listOf(80, 5, 40), spawns)

        val inactive = PlayerSpawner(leads[0].uuid, 20f, active = false).apply { repeat(10) { tick() } }
        // An inactive spawner's countdown must stay at its starting 20.
        assertEquals(20f, inactive.ticksUntilNextSpawn)
    }
}
