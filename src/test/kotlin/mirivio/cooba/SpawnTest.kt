/*
 * Checks the spawn mixins on `SpawnPool.retrieve` and `PokemonSpawnAction.createEntity`. Positions
 * lie on the x axis and players stand at chosen x, so nearness is set by x alone. The stub pool
 * returns every detail in the bucket, and the stub action only builds a level 5 entity of the
 * given gender. Any narrowing, removal, gender or level change therefore comes from the nearest
 * lead.
 */
package mirivio.cooba

import com.cobblemon.mod.common.api.pokemon.PokemonProperties
import com.cobblemon.mod.common.api.spawning.detail.PokemonSpawnAction
import com.cobblemon.mod.common.api.spawning.detail.PokemonSpawnDetail
import com.cobblemon.mod.common.api.spawning.detail.SpawnPool
import com.cobblemon.mod.common.api.spawning.position.SpawnablePosition
import com.cobblemon.mod.common.pokemon.Gender
import com.cobblemon.mod.common.pokemon.Pokemon
import net.minecraft.class_1309
import net.minecraft.class_243
import net.minecraft.class_3218
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class SpawnTest : Hosted() {
    private val world = class_3218()

    private fun at(x: Double) = SpawnablePosition(world, class_243(x, 64.0, 0.0))

    private fun pool(vararg species: String) = SpawnPool(species.map { PokemonSpawnDetail(PokemonProperties(it), "common") })

    private fun spawn(x: Double, bucket: String = "common", gender: Gender = Gender.MALE) =
        PokemonSpawnAction(PokemonSpawnDetail(PokemonProperties("pidgey", gender = gender), bucket), at(x)).createEntity()!!

    @Test
    fun `a Flash Fire lead within 48 blocks narrows about half the retrievals to Fire species and never empties the pool`() {
        player(world, 0.0, Pokemon("Flash Fire"))
        tick(world)
        // Two of the four species are Fire, so a narrowed retrieval has 2 details and a plain one
        // has 4. A count of 60 to 140 out of 200 means about half.
        val sizes = (1..200).map { pool("charmander", "pidgey", "vulpix", "squirtle").retrieve("common", at(40.0)).size }
        assertTrue(sizes.all { it == 2 || it == 4 })
        assertTrue(sizes.count { it == 2 } in 60..140)
        // With no Fire species, nothing is narrowed, so the pool is never emptied.
        assertTrue((1..50).all { pool("pidgey", "squirtle").retrieve("common", at(40.0)).size == 2 })
        // 49 blocks is just past the 48-block reach, so the Fire species must not narrow this
        // pool.
        assertTrue((1..50).all { pool("charmander", "pidgey").retrieve("common", at(49.0)).size == 2 })
    }

    @Test
    fun `a Keen Eye lead discards about half the common spawns near it`() {
        player(world, 0.0, Pokemon("Keen Eye"))
        tick(world)
        assertTrue((1..400).count { spawn(10.0).removal == class_1309.class_5529.DISCARDED } in 100..300)
    }

    @Test
    fun `spawn effects follow the nearest lead's rules`() {
        // Leads stand 1000 apart, so each spawn's nearest lead is the one at the same x.
        player(world, 0.0, Pokemon("Intimidate"))
        player(world, 1000.0, Pokemon("Cute Charm", gender = Gender.FEMALE))
        player(world, 2000.0, Pokemon("Hustle", 42))
        tick(world)
        assertTrue((1..100).all { spawn(0.0, "rare").removal == null && spawn(0.0, "ultra-rare").removal == null })
        assertTrue((1..200).count { spawn(0.0, "uncommon").removal != null } in 50..150)
        // Female lead and female spawns: about half, 150 to 250 of 300, are expected to turn male.
        assertTrue((1..300).count { spawn(1000.0, gender = Gender.FEMALE).pokemon.gender == Gender.MALE } in 150..250)
        assertEquals(setOf(42), (1..20).map { spawn(2000.0).pokemon.level }.toSet())
    }
}
