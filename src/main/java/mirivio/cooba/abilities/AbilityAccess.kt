/*
 * Reads Cobblemon party data purely by reflection. party goes from the Cobblemon singleton to its
 * storage, then to the player's party store. lead, ability and level build on that list and on
 * property, the shared getter-or-field reader. Most steps wrap reflective calls in runCatching and
 * return an empty list or null rather than throwing.
 */
package mirivio.cooba.abilities

import java.lang.reflect.Modifier

object AbilityAccess {
    // Resolves the player's party through Cobblemon's storage via reflection, trying the player, its UUID and its profile as keys.
    fun party(player: Any): List<Any> {
        val cobblemonClass = Class.forName("com.cobblemon.mod.common.Cobblemon")
        // When INSTANCE is missing this is null, so the instance getter call below fails and
        // storage comes from a static member instead.
        val cobblemon = runCatching { cobblemonClass.getField("INSTANCE").get(null) }.getOrNull()
        val storage = property(cobblemonClass, cobblemon, "storage") ?: cobblemonClass.staticProperty("storage") ?: return emptyList()
        val uuid = property(player.javaClass, player, "uuid")
        val profile = property(player.javaClass, player, "gameProfile")
        // The first key in the order player, UUID, profile wins: it must have a one-argument
        // getParty or party method that accepts its type and returns a non-null party store.
        val partyStore = listOfNotNull(player, uuid, profile).firstNotNullOfOrNull { identity ->
            storage.javaClass.methods.firstOrNull { (it.name == "getParty" || it.name == "party") && it.parameterCount == 1 && it.parameterTypes[0].isAssignableFrom(identity.javaClass) }
                ?.let { runCatching { it.invoke(storage, identity) }.getOrNull() }
        } ?: return emptyList()

        val pokemon = property(partyStore.javaClass, partyStore, "pokemon") ?: property(partyStore.javaClass, partyStore, "slots")
        // Null entries, such as empty slots, are dropped from an iterable party.
        if (pokemon is Iterable<*>) return pokemon.filterNotNull()
        // Fall back to indexed access over the six party slots.
        return (0..5).mapNotNull { index ->
            partyStore.javaClass.methods.firstOrNull { (it.name == "get" || it.name == "getPokemon") && it.parameterCount == 1 && (it.parameterTypes[0] == Int::class.javaPrimitiveType || it.parameterTypes[0] == Int::class.javaObjectType) }
                ?.let { runCatching { it.invoke(partyStore, index) }.getOrNull() }
        }
    }

    /**
     * Null when the party is empty.
     */
    fun lead(player: Any): Any? = party(player).firstOrNull()

    fun ability(pokemon: Any?): String? {
        if (pokemon == null) return null
        val ability = property(pokemon.javaClass, pokemon, "ability") ?: return null
        val name = property(ability.javaClass, ability, "name") ?: return null
        // Callers can therefore match plain names whatever their case or spacing.
        return normalize(name.toString())
    }

    fun level(pokemon: Any?): Int? = pokemon?.let { property(it.javaClass, it, "level") as? Int }

    // Reads a property through a no-arg getter, or else through a declared field anywhere in the class hierarchy.
    fun property(type: Class<*>, instance: Any?, name: String): Any? {
        val capitalized = name.replaceFirstChar { it.uppercase() }
        // A no-arg getter named getX, isX or exactly the name wins. If it throws, null is returned
        // without trying the field.
        type.methods.firstOrNull { it.parameterCount == 0 && (it.name == "get$capitalized" || it.name == "is$capitalized" || it.name == name) }
            ?.let { return runCatching { it.invoke(instance) }.getOrNull() }
        // Walks up the superclasses until one declares the field, and makes that field readable
        // even when it is private.
        return generateSequence<Class<*>>(type) { it.superclass }
            .mapNotNull { owner -> runCatching { owner.getDeclaredField(name).apply { isAccessible = true } }.getOrNull() }
            .firstOrNull()
            ?.let { runCatching { it.get(instance) }.getOrNull() }
    }

    private fun Class<*>.staticProperty(name: String): Any? {
        val capitalized = name.replaceFirstChar { it.uppercase() }
        methods.firstOrNull { Modifier.isStatic(it.modifiers) && it.parameterCount == 0 && (it.name == "get$capitalized" || it.name == name) }
            ?.let { return runCatching { it.invoke(null) }.getOrNull() }
        return runCatching { getField(name).get(null) }.getOrNull()
    }

    /**
     * For example, "Speed Boost" becomes "speedboost"; non-ASCII letters are removed as well.
     */
    fun normalize(value: String): String = value.lowercase().replace(Regex("[^a-z0-9]"), "")
}
