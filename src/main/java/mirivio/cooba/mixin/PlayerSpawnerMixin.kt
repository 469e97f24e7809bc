/*
 * Before each tick of an active player spawner, it adds time to the spawn countdown when the
 * spawner's player has an encounter modifier. This changes how soon the next spawn happens. The
 * amount comes from the player's delay multiplier and the spawner's own tick timer multiplier.
 */
package mirivio.cooba.mixin

import mirivio.cooba.abilities.encounter.EncounterRateAbilities

import java.util.UUID

import org.spongepowered.asm.mixin.Mixin
import org.spongepowered.asm.mixin.Shadow
import org.spongepowered.asm.mixin.injection.At
import org.spongepowered.asm.mixin.injection.Inject
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo

@Mixin(targets = ["com.cobblemon.mod.common.api.spawning.spawner.PlayerSpawner"])
abstract class PlayerSpawnerMixin {
    @get:Shadow(remap = false)
    abstract val uuid: UUID

    @get:Shadow(remap = false)
    abstract val active: Boolean

    @get:Shadow(remap = false)
    @set:Shadow(remap = false)
    abstract var ticksUntilNextSpawn: Float

    @get:Shadow(remap = false)
    abstract val tickTimerMultiplier: Float

    @Inject(method = ["tick"], at = [At("HEAD")], remap = false)
    private fun coobaScaleEncounterRate(ci: CallbackInfo) {
        if (!active) return
        if (!EncounterRateAbilities.hasEncounterModifier(uuid)) return
        val m = EncounterRateAbilities.encounterDelayMultiplier(uuid)
        // With tickTimerMultiplier 1: m = 2 adds 0.5, m = 1 adds 0, and m = 0.5 adds -1, which
        // shortens the countdown.
        val delta = tickTimerMultiplier * (1f - 1f / m)
        ticksUntilNextSpawn += delta
    }
}
