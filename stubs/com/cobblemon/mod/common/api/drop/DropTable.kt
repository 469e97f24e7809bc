/* Stand-in for Cobblemon's drop table: each item entry drops into the world with its percentage's chance. */
package com.cobblemon.mod.common.api.drop

import com.cobblemon.mod.common.pokemon.Pokemon
import net.minecraft.class_1309
import net.minecraft.class_1792
import net.minecraft.class_1799
import net.minecraft.class_243
import net.minecraft.class_3218
import net.minecraft.class_3222
import kotlin.random.Random

class DropTable(val entries: List<DropEntry>) {
    fun drop(entity: class_1309, world: class_3218, pos: class_243, player: class_3222?, amount: IntRange, pokemon: Pokemon) {
        entries.filterIsInstance<ItemDropEntry>().filter { Random.nextFloat() * 100 < it.percentage }.forEach { world.drops += class_1799(it.item) }
    }
}

interface DropEntry

class ItemDropEntry(val item: class_1792, var percentage: Float) : DropEntry
