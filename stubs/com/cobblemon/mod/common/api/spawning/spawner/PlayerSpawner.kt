/*
 * Stand-in for Cobblemon's spawner around a player: while active, each tick takes tickTimerMultiplier off the countdown,
 * and at zero it spawns once and starts the countdown again.
 */
package com.cobblemon.mod.common.api.spawning.spawner

import java.util.UUID

class PlayerSpawner(val uuid: UUID, private val interval: Float, val active: Boolean = true) {
    var ticksUntilNextSpawn = interval
    val tickTimerMultiplier = 1f
    var spawns = 0

    fun tick() {
        if (!active) return
        ticksUntilNextSpawn -= tickTimerMultiplier
        if (ticksUntilNextSpawn <= 0) {
            spawns++
            ticksUntilNextSpawn = interval
        }
    }
}
