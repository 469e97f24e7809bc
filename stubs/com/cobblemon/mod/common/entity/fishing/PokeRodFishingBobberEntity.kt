/* Stand-in for Cobblemon's fishing bobber: its owner, and the bite time it takes from what it is given. */
package com.cobblemon.mod.common.entity.fishing

import net.minecraft.class_1799
import net.minecraft.class_3222

class PokeRodFishingBobberEntity(val playerOwner: class_3222?) {
    fun alterBiteTimeAttempt(ticksUntilBite: Int, pokeRod: class_1799): Int = ticksUntilBite
}
