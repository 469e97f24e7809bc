/*
 * After a spawn action creates an entity, it finds the server player nearest to that entity and
 * applies that player's active encounter ability to the spawn. World, coordinates, players, UUID
 * and pokemon are all read by property name through AbilityAccess, and any missing value ends the
 * hook with no effect. Keeneye and intimidate may discard a common or uncommon spawn. Cutecharm
 * may give the spawn the gender opposite to the player's lead. Pressure, hustle and vitalspirit
 * set the spawn's level to the lead's level. Each reflective method call is wrapped in
 * runCatching, so a failure leaves the entity as created.
 */
package mirivio.cooba.mixin

import mirivio.cooba.abilities.AbilityAccess
import mirivio.cooba.abilities.encounter.EncounterRateAbilities

import java.util.UUID

import kotlin.random.Random

import net.minecraft.class_3222

import org.spongepowered.asm.mixin.Mixin
import org.spongepowered.asm.mixin.injection.At
import org.spongepowered.asm.mixin.injection.Inject
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable

@Mixin(targets = ["com.cobblemon.mod.common.api.spawning.detail.PokemonSpawnAction"])
abstract class PokemonSpawnActionMixin {
    @Inject(method = ["createEntity"], at = [At("RETURN")], remap = false)
    private fun coobaApplyLeadEffects(cir: CallbackInfoReturnable<Any?>) {
        // Null when no entity was created.
        val entity = cir.returnValue ?: return

        // Tries the property name "world" first and then "level", so either name works.
        val world = AbilityAccess.property(entity.javaClass, entity, "world")
            ?: AbilityAccess.property(entity.javaClass, entity, "level")
            ?: return

        val x = AbilityAccess.property(entity.javaClass, entity, "x") as? Double ?: return
        val y = AbilityAccess.property(entity.javaClass, entity, "y") as? Double ?: return
        val z = AbilityAccess.property(entity.javaClass, entity, "z") as? Double ?: return

        val players = AbilityAccess.property(world.javaClass, world, "players") as? Iterable<*> ?: return
        // Only class_3222 players are counted, and they are ranked by squared distance, which
        // picks the same nearest player without a square root. A coordinate that cannot be read
        // counts as 0.0.
        val nearestPlayer = players
            .filterNotNull()
            .filter { it is class_3222 }
            .minByOrNull {
                val px = AbilityAccess.property(it.javaClass, it, "x") as? Double ?: 0.0
                val py = AbilityAccess.property(it.javaClass, it, "y") as? Double ?: 0.0
                val pz = AbilityAccess.property(it.javaClass, it, "z") as? Double ?: 0.0
                ((px - x) * (px - x)) + ((py - y) * (py - y)) + ((pz - z) * (pz - z))
            } ?: return

        val uuid = AbilityAccess.property(nearestPlayer.javaClass, nearestPlayer, "uuid") as? UUID ?: return
        // A player with no active ability leaves the spawn unchanged.
        val ability = EncounterRateAbilities.activeAbility(uuid) ?: return
        val pokemon = AbilityAccess.property(entity.javaClass, entity, "pokemon") ?: return

        when (ability) {
            "keeneye",
            "intimidate" -> {
                // The bucket is read from this spawn action's detail and compared in lower case.
                val detail = AbilityAccess.property(this.javaClass, this, "detail") ?: return
                val bucket = AbilityAccess.property(detail.javaClass, detail, "bucket")
                    ?.toString()
                    ?.lowercase()
                    ?: return

                // Only spawns in the common or uncommon bucket can be removed, each with a
                // one-in-two chance.
                if ((bucket == "common" || bucket == "uncommon") && Random.nextBoolean()) {
                    runCatching {
                        // The first public remove method with one parameter is used, and it is
                        // called with that parameter type's DISCARDED enum constant. If either the
                        // method or the constant is missing, nothing is removed.
                        val removeMethod = entity.javaClass.methods.firstOrNull {
                            it.name == "remove" && it.parameterCount == 1
                        }

                        if (removeMethod != null) {
                            val enumType = removeMethod.parameterTypes[0]

                            val discarded = enumType.enumConstants
                                ?.firstOrNull { it.toString() == "DISCARDED" }

                            if (discarded != null) {
                                removeMethod.invoke(entity, discarded)
                            }
                        }
                    }
                }
            }

            "cutecharm" -> {
                // Goes on only when the roll is below 0.667, which is about two thirds of spawns.
                if (Random.nextDouble() >= 0.667) return

                val lead = AbilityAccess.lead(nearestPlayer) ?: return
                val leadGender = AbilityAccess.property(lead.javaClass, lead, "gender")
                    ?.toString()
                    ?.uppercase()
                    ?: return

                // MALE is checked together with "not FEMALE" because "FEMALE" contains "MALE". So
                // MALE maps to FEMALE, FEMALE maps to MALE, and any other value ends the hook.
                val targetGenderName = when {
                    leadGender.contains("MALE") && !leadGender.contains("FEMALE") -> "FEMALE"
                    leadGender.contains("FEMALE") -> "MALE"
                    else -> return
                }

                val currentGender = AbilityAccess.property(pokemon.javaClass, pokemon, "gender") ?: return
                // The target is looked up among the constants of the current gender's own enum by
                // substring match. If that value is not an enum, enumConstants is null and the
                // hook ends.
                val targetGender = currentGender.javaClass.enumConstants
                    ?.firstOrNull { it.toString().uppercase().contains(targetGenderName) }
                    ?: return

                runCatching {
                    val setGender = pokemon.javaClass.methods.firstOrNull {
                        it.name == "setGender" && it.parameterCount == 1
                    }
                    setGender?.invoke(pokemon, targetGender)
                }
            }

            "pressure",
            "hustle",
            "vitalspirit" -> {
                // Ends when no level can be read from the nearest player's lead.
                val leadLevel = AbilityAccess.level(AbilityAccess.lead(nearestPlayer)) ?: return

                runCatching {
                    val setLevel = pokemon.javaClass.methods.firstOrNull {
                        it.name == "setLevel" && it.parameterCount == 1
                    }
                    // The level is clamped to 1..100: a lead at level 0 gives 1, and one at 120
                    // gives 100.
                    setLevel?.invoke(pokemon, leadLevel.coerceIn(1, 100))
                }
            }
        }
    }
}
