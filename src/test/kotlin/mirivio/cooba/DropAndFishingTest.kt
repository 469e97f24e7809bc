/*
 * Checks two mixin effects through stub targets whose own code does nothing special: a drop
 * table's item chances and a fishing bobber's bite time. Each test first builds players with a
 * chosen lead and ticks once, so the mod tracks their leads. It then calls the target as the game
 * would and compares the result with that of a plain Torrent lead.
 */
package mirivio.cooba

import com.cobblemon.mod.common.api.drop.DropTable
import com.cobblemon.mod.common.api.drop.ItemDropEntry
import com.cobblemon.mod.common.entity.fishing.PokeRodFishingBobberEntity
import com.cobblemon.mod.common.pokemon.Pokemon
import net.minecraft.class_1309
import net.minecraft.class_1799
import net.minecraft.class_1802
import net.minecraft.class_243
import net.minecraft.class_2960
import net.minecraft.class_3218
import net.minecraft.class_3222
import net.minecraft.class_7923
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class DropAndFishingTest : Hosted() {
    private val world = class_3218()

    @Test
    fun `a Compound Eyes lead doubles each item's chance for one drop and the table holds its own chances again`() {
        val item = { id: String -> class_7923.field_41178.method_10223(class_2960.method_12829(id)!!) }
        val table = DropTable(listOf(ItemDropEntry(item("minecraft:apple"), 30f), ItemDropEntry(item("minecraft:bone"), 70f)))
        // Runs 1000 single drops into a fresh world and counts them by item string. After every
        // drop it asserts the entries are back at 30 and 70, so a raised chance must not outlive
        // its one drop.
        fun drops(player: class_3222) = class_3218().also { into ->
            repeat(1000) {
                table.drop(class_1309(), into, class_243(0.0, 64.0, 0.0), player, 1..1, Pokemon("Torrent"))
                assertEquals(listOf(30f, 70f), table.entries.map { (it as ItemDropEntry).percentage })
            }
        }.drops.groupingBy { it.toString() }.eachCount()
        val lucky = player(world, 0.0, Pokemon("Compound Eyes"))
        val plain = player(world, 0.0, Pokemon("Torrent"))
        tick(world)

        val bonus = drops(lucky)
        // With the chance doubled, apple goes from 30 to 60, about 600 of 1000. Bone goes from 70
        // to 140, which every stub roll (below 100) passes, so bone drops all 1000 times. The
        // plain lead stays near 300 apples.
        assertTrue(bonus["minecraft:apple"]!! in 500..700)
        assertEquals(1000, bonus["minecraft:bone"])
        assertTrue(drops(plain)["minecraft:apple"]!! in 200..400)
    }

    @Test
    fun `a Sticky Hold or Suction Cups lead halves the bite time but never below 1`() {
        val leads = listOf("Sticky Hold", "Suction Cups", "Torrent").map { player(world, 0.0, Pokemon(it)) }
        tick(world)
        val bites = leads.map { p -> listOf(7, 1, 40).map { PokeRodFishingBobberEntity(p).alterBiteTimeAttempt(it, class_1799(class_1802.field_8162)) } }
        // Integer halving: 7 gives 3 and 40 gives 20, while 1 stays 1 rather than 0. The Torrent
        // lead leaves every value unchanged.
        assertEquals(listOf(listOf(3, 1, 20), listOf(3, 1, 20), listOf(7, 1, 40)), bites)
    }
}
