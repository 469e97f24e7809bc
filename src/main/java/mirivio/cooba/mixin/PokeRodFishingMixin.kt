/*
 * Halves the bite time that a poke rod bobber works out when the bobber's owner has the fishing
 * bonus. It replaces the method's return value at RETURN. It finds the owner and the owner's UUID
 * by property name through AbilityAccess.property.
 */
package mirivio.cooba.mixin

import mirivio.cooba.abilities.AbilityAccess
import mirivio.cooba.abilities.field.FieldAbilities

import java.util.UUID

import net.minecraft.class_1799

import org.spongepowered.asm.mixin.Mixin
import org.spongepowered.asm.mixin.injection.At
import org.spongepowered.asm.mixin.injection.Inject
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable

@Mixin(targets = ["com.cobblemon.mod.common.entity.fishing.PokeRodFishingBobberEntity"])
abstract class PokeRodFishingMixin {

    @Inject(
        method = ["alterBiteTimeAttempt"],
        at = [At("RETURN")],
        cancellable = true,
        remap = false
    )
    private fun coobaIncreaseBiteRate(
        ticksUntilBite: Int,
        pokeRod: class_1799,
        cir: CallbackInfoReturnable<Int>
    ) {
        // If there is no owner, or uuid is not a UUID, the original bite time is kept.
        val player = AbilityAccess.property(javaClass, this, "playerOwner") ?: return
        val playerUuid = AbilityAccess.property(
            player.javaClass,
            player,
            "uuid"
        ) as? UUID ?: return

        if (FieldAbilities.hasFishingBonus(playerUuid)) {
            // Halved, truncated, and never below 1: 9 becomes 4, and 1 becomes 0 and then 1.
            cir.returnValue = (cir.returnValue.toFloat() * 0.5f).toInt().coerceAtLeast(1)
        }
    }
}
