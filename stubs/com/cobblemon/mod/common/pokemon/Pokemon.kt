/* Stand-in for Cobblemon's Pokémon: its ability, level, gender, nature and held item. */
package com.cobblemon.mod.common.pokemon

import net.minecraft.class_1799
import net.minecraft.class_1802

class Pokemon(ability: String, var level: Int = 1, var gender: Gender = Gender.GENDERLESS, var nature: String = "hardy") {
    val ability = Ability(ability)
    var heldItem = class_1799(class_1802.field_8162)
}

class Ability(val name: String)

enum class Gender { MALE, FEMALE, GENDERLESS }
