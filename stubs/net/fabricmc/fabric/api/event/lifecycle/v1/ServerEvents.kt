/*
 * Stand-in for Fabric API's server tick and lifecycle events. The host fires an event by calling each of its listeners.
 */
package net.fabricmc.fabric.api.event.lifecycle.v1

import net.minecraft.server.MinecraftServer

class Event<T> {
    val listeners = mutableListOf<T>()

    fun register(listener: T) {
        listeners += listener
    }
}

object ServerTickEvents {
    val END_SERVER_TICK = Event<EndTick>()

    fun interface EndTick {
        fun onEndTick(server: MinecraftServer)
    }
}

object ServerLifecycleEvents {
    val SERVER_STARTED = Event<ServerStarted>()
    val SERVER_STOPPED = Event<ServerStopped>()

    fun interface ServerStarted {
        fun onServerStarted(server: MinecraftServer)
    }

    fun interface ServerStopped {
        fun onServerStopped(server: MinecraftServer)
    }
}
