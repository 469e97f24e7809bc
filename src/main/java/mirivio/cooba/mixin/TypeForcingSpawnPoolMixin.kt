/*
 * Filters the spawn details that Cobblemon's SpawnPool.retrieve returns, at the point where that
 * call returns. It finds the nearest server player to the spawn position, looks up that player's
 * forced type through EncounterRateAbilities, and sometimes keeps only the details whose species
 * has that type. Every field is read by name through AbilityAccess.property, and any value that is
 * absent ends the hook early. When that happens the pool's own result stays as it was.
 */
package mirivio.cooba.mixin

import mirivio.cooba.abilities.AbilityAccess
import mirivio.cooba.abilities.encounter.EncounterRateAbilities
import com.cobblemon.mod.common.api.spawning.position.SpawnablePosition
import net.minecraft.class_3222
import org.spongepowered.asm.mixin.Mixin
import org.spongepowered.asm.mixin.injection.At
import org.spongepowered.asm.mixin.injection.Inject
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable
import java.util.UUID
import kotlin.random.Random

/**
 * The target class is named as a string, so this mixin needs no compile-time reference to
 * SpawnPool.
 */
@Mixin(targets = ["com.cobblemon.mod.common.api.spawning.detail.SpawnPool"])
abstract class TypeForcingSpawnPoolMixin {
    // Narrows the retrieved spawn details to the type forced by the nearest player's ability, if any.
    @Inject(method = ["retrieve"], at = [At("RETURN")], cancellable = true, remap = false)
    private fun coobaForceEncounterType(bucket: String, position: SpawnablePosition, callback: CallbackInfoReturnable<List<Any>>) {
        val world = AbilityAccess.property(position.javaClass, position, "world") ?: return
        val blockPos = AbilityAccess.property(position.javaClass, position, "position") ?: return
        // Coordinates are read as Number, so either integer or floating-point values are accepted.
        val px = (AbilityAccess.property(blockPos.javaClass, blockPos, "x") as? Number)?.toDouble() ?: return
        val py = (AbilityAccess.property(blockPos.javaClass, blockPos, "y") as? Number)?.toDouble() ?: return
        val pz = (AbilityAccess.property(blockPos.javaClass, blockPos, "z") as? Number)?.toDouble() ?: return
        val players = AbilityAccess.property(world.javaClass, world, "players") as? Iterable<*> ?: return
        // Only server players (class_3222) are candidates, and squared
        // distances are compared so no square root is needed.
        val player = players.filterNotNull()
            .filter { it is class_3222 }
            .minByOrNull { player ->
                val x = (AbilityAccess.property(player.javaClass, player, "x") as? Number)?.toDouble() ?: 0.0
                val y = (AbilityAccess.property(player.javaClass, player, "y") as? Number)?.toDouble() ?: 0.0
                val z = (AbilityAccess.property(player.javaClass, player, "z") as? Number)?.toDouble() ?: 0.0
                (x - px) * (x - px) + (y - py) * (y - py) + (z - pz) * (z - pz)
            } ?: return
        // minByOrNull returns only the player, so the offset is read again here, with a missing
        // coordinate counting as 0.0. For example, an offset of (30, 0, 40) gives 900 + 1600 =
        // 2500, which is more than 2304, so nothing is filtered.
        val dx = ((AbilityAccess.property(player.javaClass, player, "x") as? Number)?.toDouble() ?: 0.0) - px
        val dy = ((AbilityAccess.property(player.javaClass, player, "y") as? Number)?.toDouble() ?: 0.0) - py
        val dz = ((AbilityAccess.property(player.javaClass, player, "z") as? Number)?.toDouble() ?: 0.0) - pz
        // Only players within 48 blocks of the spawn position count.
        if (dx * dx + dy * dy + dz * dz > 48.0 * 48.0) return
        val playerId = AbilityAccess.property(player.javaClass, player, "uuid") as? UUID ?: return
        val forcedType = EncounterRateAbilities.forcedType(playerId) ?: return
        // The forced type applies to roughly half of the spawn attempts.
        if (Random.nextDouble() >= 0.51) return
        val details = callback.returnValue ?: return
        val forced = details.filter { detail -> matchesType(detail, forcedType) }
        // If no detail matches, the original list is kept, so the pool is never replaced with an
        // empty list.
        if (forced.isNotEmpty()) callback.returnValue = forced
    }

    private fun matchesType(detail: Any, type: String): Boolean {
        // Details whose class name does not end this way never match, so they are dropped whenever
        // filtering applies.
        val pokemonDetail = detail.takeIf { it.javaClass.name.endsWith("PokemonSpawnDetail") } ?: return false
        val pokemon = AbilityAccess.property(pokemonDetail.javaClass, pokemonDetail, "pokemon") ?: return false
        val species = AbilityAccess.property(pokemon.javaClass, pokemon, "species") ?: return false
        val speciesName = species.toString()
        val speciesClass = runCatching {
            Class.forName("com.cobblemon.mod.common.api.pokemon.PokemonSpecies")
        }.getOrNull() ?: return false
        // The first public one-argument method with either name is used and is invoked with a null
        // receiver. Any exception it throws becomes null and so false.
        val lookup = speciesClass.methods.firstOrNull { it.name in setOf("getByName", "getByIdentifier") && it.parameterCount == 1 } ?: return false
        val resolved = runCatching { lookup.invoke(null, speciesName) }.getOrNull() ?: return false
        val types = AbilityAccess.property(resolved.javaClass, resolved, "types") as? Iterable<*> ?: return false
        // Type names are compared with the forced type ignoring case.
        return types.any { AbilityAccess.property(it!!.javaClass, it, "name")?.toString()?.equals(type, ignoreCase = true) == true }
    }
}
