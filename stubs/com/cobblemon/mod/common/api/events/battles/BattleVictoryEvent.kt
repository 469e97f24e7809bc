/* Stand-in for Cobblemon's battle victory event: the winning actors, each with its players' UUIDs. */
package com.cobblemon.mod.common.api.events.battles

import java.util.UUID

class BattleVictoryEvent(val winners: List<BattleActor>)

class BattleActor(val playerUUIDs: Iterable<UUID>)
