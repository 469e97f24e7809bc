/* Stand-in for Cobblemon's species registry, with a few species and their types, and the properties a spawn is made from. */
package com.cobblemon.mod.common.api.pokemon

import com.cobblemon.mod.common.pokemon.Gender
import com.cobblemon.mod.common.pokemon.Pokemon

object PokemonSpecies {
    private val species = listOf(
        Species("charmander", ElementalType.FIRE),
        Species("vulpix", ElementalType.FIRE),
        Species("pidgey", ElementalType.NORMAL, ElementalType.FLYING),
        Species("squirtle", ElementalType.WATER),
        Species("caterpie", ElementalType.BUG),
    ).associateBy { it.name }

    @JvmStatic
    fun getByName(name: String): Species? = species[name]
}

class Species(val name: String, vararg types: ElementalType) {
    val types = types.toList()
}

enum class ElementalType { NORMAL, FIRE, WATER, FLYING, BUG }

class PokemonProperties(val species: String, private val level: Int = 5, private val gender: Gender = Gender.MALE) {
    /**
     * The species is ignored here, unlike Cobblemon's create().
     */
    fun create() = Pokemon("", level, gender)
}
