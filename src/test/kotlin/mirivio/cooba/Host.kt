package mirivio.cooba

import com.cobblemon.mod.common.Cobblemon
import com.cobblemon.mod.common.pokemon.Pokemon
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents
import net.fabricmc.loader.Loader
import net.minecraft.class_3218
import net.minecraft.class_3222
import net.minecraft.server.MinecraftServer
import java.util.UUID

/** Starts the mod through the loader stand-in, as the game does, once for all tests. */
abstract class Hosted {
    /**
     * Runs for each test instance, but start() initializes the entrypoints only on its first call.
     */
    init {
        Loader.start()
    }

    /** A player in [world] at x, leading the party it is given. */
    fun player(world: class_3218, x: Double, vararg party: Pokemon) = class_3222(UUID.randomUUID(), "p", x).also {
        Cobblemon.storage.getParty(it).slots += party
        world.players += it
    }

    /** Ticks a server that has the world's players online, so the mod tracks their leads. */
    fun tick(world: class_3218, times: Int = 1) = MinecraftServer(world.players).also { server ->
        repeat(times) { ServerTickEvents.END_SERVER_TICK.listeners.forEach { it.onEndTick(server) } }
    }
}
