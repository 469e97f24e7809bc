/*
 * Checks the battle-victory and capture hooks through the stub events. `held` fires a given number
 * of victories for one player and reads each slot's held item in party order. The first test walks
 * the server's life: nothing is rewarded before SERVER_STARTED, rewards arrive while it runs, and
 * nothing new comes after SERVER_STOPPED.
 */
package mirivio.cooba

import com.cobblemon.mod.common.Cobblemon
import com.cobblemon.mod.common.api.events.CobblemonEvents
import com.cobblemon.mod.common.api.events.PokemonCapturedEvent
import com.cobblemon.mod.common.api.events.battles.BattleActor
import com.cobblemon.mod.common.api.events.battles.BattleVictoryEvent
import com.cobblemon.mod.common.pokemon.Pokemon
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents
import net.minecraft.class_1799
import net.minecraft.class_1802
import net.minecraft.class_2960
import net.minecraft.class_3218
import net.minecraft.class_3222
import net.minecraft.class_7923
import net.minecraft.server.MinecraftServer
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class RewardsTest : Hosted() {
    private val world = class_3218()
    /**
     * The string of an empty held item, which every slot starts with.
     */
    private val air = class_1802.field_8162.toString()

    private fun held(player: class_3222, victories: Int): List<String> {
        repeat(victories) { CobblemonEvents.BATTLE_VICTORY.emit(BattleVictoryEvent(listOf(BattleActor(listOf(player.uuid))))) }
        return Cobblemon.storage.getParty(player).slots.map { it.heldItem.toString() }
    }

    @Test
    fun `a winner's Honey Gather and Pickup Pokémon get honey and a listed item while the server runs, and a held item stays`() {
        val bone = class_1799(class_7923.field_41178.method_10223(class_2960.method_60655("minecraft", "bone")))
        val dawn = player(world, 0.0, Pokemon("Honey Gather", 60), Pokemon("Pickup"), Pokemon("Honey Gather", 100).apply { heldItem = bone })
        val server = MinecraftServer(world.players)
        // 300 wins before the server started give nothing; the third slot's bone is the one set
        // above.
        assertEquals(listOf(air, air, "minecraft:bone"), held(dawn, 300))

        ServerLifecycleEvents.SERVER_STARTED.listeners.forEach { it.onServerStarted(server) }
        val rewards = held(dawn, 300)
        // Slot 0 (Honey Gather, level 60) gets honey. Slot 2 is also Honey Gather, at level 100,
        // but keeps its bone.
        assertEquals(listOf("cobblemon:honey", "minecraft:bone"), listOf(rewards[0], rewards[2]))
        // Pickup is only checked against a list of five, so any one of them passes.
        assertTrue(rewards[1] in listOf("minecraft:apple", "minecraft:bone", "minecraft:gold_nugget", "cobblemon:oran_berry", "cobblemon:poke_ball"))

        ServerLifecycleEvents.SERVER_STOPPED.listeners.forEach { it.onServerStopped(server) }
        // The first two slots are emptied so that any reward after the stop would show.
        Cobblemon.storage.getParty(dawn).slots.take(2).forEach { it.heldItem = class_1799(class_1802.field_8162) }
        assertEquals(listOf(air, air, "minecraft:bone"), held(dawn, 300))
    }

    @Test
    fun `a Synchronize lead gives a caught Pokémon its nature and another lead leaves it`() {
        val natures = listOf("Synchronize", "Torrent").map { ability ->
            val p = player(world, 0.0, Pokemon(ability, nature = "timid"))
            Pokemon("Overgrow", nature = "adamant").also { CobblemonEvents.POKEMON_CAPTURED.emit(PokemonCapturedEvent(it, p)) }.nature
        }
        assertEquals(listOf("timid", "adamant"), natures)
    }
}
