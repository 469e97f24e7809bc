/*
 * The start: it does the host's part and no more. It starts the Fabric Loader stand-in (which weaves the mod's mixins
 * and initializes it), a server with players whose party leads carry abilities, fires the server's start, its ticks
 * and Cobblemon's events, calls the mixin targets as the game would, and prints what came back.
 */
package example

import com.cobblemon.mod.common.Cobblemon
import com.cobblemon.mod.common.api.drop.DropTable
import com.cobblemon.mod.common.api.drop.ItemDropEntry
import com.cobblemon.mod.common.api.events.CobblemonEvents
import com.cobblemon.mod.common.api.events.PokemonCapturedEvent
import com.cobblemon.mod.common.api.events.battles.BattleActor
import com.cobblemon.mod.common.api.events.battles.BattleVictoryEvent
import com.cobblemon.mod.common.api.pokemon.PokemonProperties
import com.cobblemon.mod.common.api.spawning.detail.PokemonSpawnAction
import com.cobblemon.mod.common.api.spawning.detail.PokemonSpawnDetail
import com.cobblemon.mod.common.api.spawning.detail.SpawnPool
import com.cobblemon.mod.common.api.spawning.position.SpawnablePosition
import com.cobblemon.mod.common.api.spawning.spawner.PlayerSpawner
import com.cobblemon.mod.common.entity.fishing.PokeRodFishingBobberEntity
import com.cobblemon.mod.common.pokemon.Gender
import com.cobblemon.mod.common.pokemon.Pokemon
import mirivio.cooba.abilities.encounter.EncounterRateAbilities
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents
import net.fabricmc.loader.Loader
import net.minecraft.class_1309
import net.minecraft.class_1799
import net.minecraft.class_1802
import net.minecraft.class_243
import net.minecraft.class_2960
import net.minecraft.class_3218
import net.minecraft.class_3222
import net.minecraft.class_7923
import net.minecraft.server.MinecraftServer
import java.util.UUID

/**
 * One shared world for the whole run: `player` adds each player to it and `at` builds every spawn
 * position in it, so the leads the mod finds near a position are among these players.
 */
val world = class_3218()

/** A player standing at x, its party in slot order. */
fun player(name: String, x: Double, vararg party: Pokemon) = class_3222(UUID.randomUUID(), name, x).also {
    // Slots are appended in the given order, so the first Pokémon passed becomes the lead and the
    // rest follow as given.
    Cobblemon.storage.getParty(it).slots += party
    world.players += it
}

/**
 * Looks the id up in the item registry; the `!!` throws if `method_12829` gives null for the id.
 */
fun item(id: String) = class_7923.field_41178.method_10223(class_2960.method_12829(id)!!)

fun main() {
    // `Loader.start()` must come before anything else. It initializes the mod, which registers the
    // listeners fired below, and it throws if any declared mixin was not applied.
    println("Job 1, start:")
    Loader.start().forEach { (mixin, targets) -> println("  applied $mixin to ${targets.joinToString()}") }

    // The players stand 1000 blocks apart on x. A position a few blocks from one player is
    // therefore far from every other, and each job sees only that player's lead.
    val ash = player("Ash", 0.0, Pokemon("Arena Trap"))
    val brock = player("Brock", 1000.0, Pokemon("Stench"))
    val misty = player("Misty", 2000.0, Pokemon("Torrent"))
    val flare = player("Flare", 3000.0, Pokemon("Flash Fire"))
    val keen = player("Keen", 4000.0, Pokemon("Keen Eye"))
    val charm = player("Charm", 5000.0, Pokemon("Cute Charm", gender = Gender.MALE))
    val press = player("Press", 6000.0, Pokemon("Pressure", 42))
    val lucky = player("Lucky", 7000.0, Pokemon("Compound Eyes"))
    val sticky = player("Sticky", 8000.0, Pokemon("Sticky Hold"))
    // A Pokémon that already holds a bone, to show in Job 8 whether a held item is kept or
    // replaced.
    val holding = Pokemon("Run Away").apply { heldItem = class_1799(item("minecraft:bone")) }
    val dawn = player("Dawn", 9000.0, Pokemon("Honey Gather", 60), Pokemon("Pickup"), holding)
    val sync = player("Sync", 10000.0, Pokemon("Synchronize", nature = "timid"))
    val server = MinecraftServer(world.players)

    // Fired before SERVER_STARTED; RewardsTest expects every slot but the bone holder to stay
    // empty here.
    println("Job 8, a victory before the server started gives: ${victories(dawn, 30)}")
    ServerLifecycleEvents.SERVER_STARTED.listeners.forEach { it.onServerStarted(server) }
    // Leads are only known to the mod after an end-of-tick pass, so every job after this line
    // depends on these ticks.
    repeat(5) { ServerTickEvents.END_SERVER_TICK.listeners.forEach { it.onEndTick(server) } }

    println("Job 2, lead tracking and notice after 5 ticks:")
    listOf(ash, brock, misty).forEach { println("  ${it.name}: ${EncounterRateAbilities.activeAbility(it.uuid)}, messages ${it.messages}") }

    println("Job 3, spawns over 800 ticks of a spawner counting down from 20:")
    // The stub spawner alone gives 800 / 20 = 40 spawns. EncounterTest expects 80 from a doubling
    // lead such as Arena Trap.
    listOf(ash, brock, misty).forEach { p -> println("  ${p.name}: ${PlayerSpawner(p.uuid, 20f).apply { repeat(800) { tick() } }.spawns}") }

    println("Job 4, retrievals of 40 narrowed to Fire species:")
    // Counts the retrievals that come back with fewer details than the pool holds. The stub
    // `retrieve` only filters by bucket, so any shortfall comes from the mod.
    fun narrowed(species: List<String>, x: Double) = SpawnPool(species.map { PokemonSpawnDetail(PokemonProperties(it), "common") })
        .let { pool -> (1..40).count { pool.retrieve("common", at(x)).size < species.size } }
    val species = listOf("charmander", "vulpix", "pidgey", "squirtle", "caterpie")
    println("  Flash Fire lead 10 blocks away: ${narrowed(species, flare.x + 10)}")
    // SpawnTest expects narrowing only within 48 blocks, so 100 blocks away should count 0. The
    // next line should also count 0, since the pool is never emptied.
    println("  Flash Fire lead 100 blocks away: ${narrowed(species, flare.x + 100)}")
    println("  no Fire species in the pool: ${narrowed(listOf("pidgey", "squirtle"), flare.x + 10)}")

    println("Job 5, spawn effects over 300 spawns:")
    fun spawn(x: Double, bucket: String) = PokemonSpawnAction(PokemonSpawnDetail(PokemonProperties("pidgey"), bucket), at(x)).createEntity()!!
    // Counts spawns removed as DISCARDED; the next line counts any removal in the rare bucket, for
    // comparison.
    println("  near Keen Eye, common discarded: ${(1..300).count { spawn(keen.x, "common").removal == class_1309.class_5529.DISCARDED }}")
    println("  near Keen Eye, rare discarded: ${(1..300).count { spawn(keen.x, "rare").removal != null }}")
    // Stub properties make every spawn male by default, so each female counted here comes from the
    // lead.
    println("  near a male Cute Charm lead, female: ${(1..300).count { spawn(charm.x, "common").pokemon.gender == Gender.FEMALE }}")
    // Stub properties give level 5; a set holding other levels shows the lead's effect.
    println("  near a level 42 Pressure lead, levels: ${(1..300).map { spawn(press.x, "common").pokemon.level }.toSet()}")

    println("Job 6, drops over 500 of a table with apple at 30 and bone at 70:")
    val table = DropTable(listOf(ItemDropEntry(item("minecraft:apple"), 30f), ItemDropEntry(item("minecraft:bone"), 70f)))
    listOf(lucky, misty).forEach { p ->
        val into = class_3218()
        repeat(500) { table.drop(class_1309(), into, class_243(p.x, 64.0, 0.0), p, 1..1, Pokemon("Torrent")) }
        // Percentages are printed after all drops. DropAndFishingTest expects 30 and 70 again,
        // because any change lasts only for one drop.
        println("  ${p.name}: ${into.drops.groupingBy { it.toString() }.eachCount()}, then ${table.entries.map { (it as ItemDropEntry).percentage }}")
    }

    println("Job 7, bite times for 7, 1 and 40:")
    // The stub returns the bite time unchanged. For a Sticky Hold lead DropAndFishingTest expects
    // 3, 1, 20: halved with integer division, but never below 1.
    listOf(sticky, misty).forEach { p -> println("  ${p.name}: ${listOf(7, 1, 40).map { PokeRodFishingBobberEntity(p).alterBiteTimeAttempt(it, class_1799(class_1802.field_8162)) }}") }

    println("Job 8, after 30 won battles Dawn's party holds: ${victories(dawn, 30)}")
    ServerLifecycleEvents.SERVER_STOPPED.listeners.forEach { it.onServerStopped(server) }
    // The first two slots are emptied, so any item they hold after the next 30 wins came after the
    // stop.
    Cobblemon.storage.getParty(dawn).slots.take(2).forEach { it.heldItem = class_1799(class_1802.field_8162) }
    println("  after the server stopped, 30 more give: ${victories(dawn, 30)}")

    println("Job 9, natures caught by a Synchronize (timid) lead and another lead:")
    listOf(sync, misty).forEach { p ->
        val caught = Pokemon("Overgrow", nature = "adamant").also { CobblemonEvents.POKEMON_CAPTURED.emit(PokemonCapturedEvent(it, p)) }
        println("  ${p.name}: ${caught.nature}")
    }
}

/**
 * Only x varies, with y and z fixed, so nearness to a player depends on x.
 */
fun at(x: Double) = SpawnablePosition(world, class_243(x, 64.0, 0.0))

fun victories(player: class_3222, count: Int): List<String> {
    // Each victory has one winning actor holding only this player's UUID.
    repeat(count) { CobblemonEvents.BATTLE_VICTORY.emit(BattleVictoryEvent(listOf(BattleActor(listOf(player.uuid))))) }
    // One entry per slot in party order, as ability name then held item.
    return Cobblemon.storage.getParty(player).slots.map { "${it.ability.name}: ${it.heldItem}" }
}
