/*
 * Doubles the drop chance of every item entry in a drop table for the length of one drop call, but
 * only when the player has the item-drop bonus. It then puts the old chances back. The HEAD hook
 * saves each ItemDropEntry's percentage in a map kept on the table instance and then raises it.
 * The RETURN hook reads that map, restores each value and clears the map, so the two hooks only
 * work as a pair around the same call.
 */
package mirivio.cooba.mixin

import mirivio.cooba.abilities.itemdrop.ItemDropAbilities

import com.cobblemon.mod.common.api.drop.DropEntry
import com.cobblemon.mod.common.api.drop.DropTable
import com.cobblemon.mod.common.api.drop.ItemDropEntry
import com.cobblemon.mod.common.pokemon.Pokemon

import kotlin.math.min

import net.minecraft.class_1309
import net.minecraft.class_243
import net.minecraft.class_3218
import net.minecraft.class_3222

import org.spongepowered.asm.mixin.Mixin
import org.spongepowered.asm.mixin.Shadow
import org.spongepowered.asm.mixin.Unique
import org.spongepowered.asm.mixin.injection.At
import org.spongepowered.asm.mixin.injection.Inject
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo

@Mixin(DropTable::class)
abstract class DropTableMixin {
    @get:Shadow
    abstract val entries: List<DropEntry>

    @Unique
    private var coobaOriginalItemDropPercentages: MutableMap<ItemDropEntry, Float>? = null

    @Inject(method = ["drop"], at = [At("HEAD")])
    private fun coobaDoubleItemDropChance(
        entity: class_1309,
        world: class_3218,
        pos: class_243,
        player: class_3222?,
        amount: IntRange,
        pokemon: Pokemon,
        ci: CallbackInfo,
    ) {
        // Cleared first so that, when this call gets no bonus, the RETURN hook finds null and
        // restores nothing.
        coobaOriginalItemDropPercentages = null
        // With no player there is no UUID to check, so the drop runs with its normal chances.
        val playerUuid = player?.method_5667() ?: return
        if (!ItemDropAbilities.hasItemDropBonus(playerUuid)) return

        // A linked map keeps the entry order and maps each entry object to its percentage before
        // it was changed.
        val originalPercentages = linkedMapOf<ItemDropEntry, Float>()
        entries.filterIsInstance<ItemDropEntry>().forEach { entry ->
            originalPercentages[entry] = entry.percentage
            // The doubled chance is capped at 100: 30 becomes 60, and 70 becomes 100 instead of
            // 140.
            entry.percentage = min(100.0f, entry.percentage * 2.0f)
        }
        coobaOriginalItemDropPercentages = originalPercentages
    }

    @Inject(method = ["drop"], at = [At("RETURN")])
    private fun coobaRestoreItemDropChances(
        entity: class_1309,
        world: class_3218,
        pos: class_243,
        player: class_3222?,
        amount: IntRange,
        pokemon: Pokemon,
        ci: CallbackInfo,
    ) {
        // Null when the HEAD hook returned early, so there is nothing to undo.
        val originalPercentages = coobaOriginalItemDropPercentages ?: return
        originalPercentages.forEach { (entry, percentage) -> entry.percentage = percentage }
        coobaOriginalItemDropPercentages = null
    }
}
