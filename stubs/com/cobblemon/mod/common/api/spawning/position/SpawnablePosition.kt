/* Stand-in for Cobblemon's spawnable position: a world and a position in it. */
package com.cobblemon.mod.common.api.spawning.position

import net.minecraft.class_243
import net.minecraft.class_3218

class SpawnablePosition(val world: class_3218, val position: class_243)
