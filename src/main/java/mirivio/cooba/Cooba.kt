/*
 * Runs once when Fabric loads the mod and sets up each ability group by calling its initialize
 * method in a fixed order.
 */
package mirivio.cooba

import mirivio.cooba.abilities.battle.BattleRewardAbilities
import mirivio.cooba.abilities.capture.SynchronizeAbility
import mirivio.cooba.abilities.encounter.EncounterRateAbilities
import mirivio.cooba.abilities.field.FieldAbilities
import mirivio.cooba.abilities.itemdrop.ItemDropAbilities
import net.fabricmc.api.ModInitializer

class Cooba : ModInitializer {
    override fun onInitialize() {
        EncounterRateAbilities.initialize()
        ItemDropAbilities.initialize()
        FieldAbilities.initialize()
        BattleRewardAbilities.initialize()
        SynchronizeAbility.initialize()
    }
}
