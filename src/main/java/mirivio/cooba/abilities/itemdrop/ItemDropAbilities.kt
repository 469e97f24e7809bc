/*
 * Maintains the set of online players whose first party Pokémon has a supported ability, refreshed
 * at the end of every server tick and read by hasItemDropBonus. The ability comes entirely from
 * reflection: getLeadAbility finds Cobblemon's storage, invokePartyLookup gets the player's party,
 * getFirstPokemon takes its first member, and findProperty reads the ability and its name. Any
 * failure yields null, which removes the player from the set.
 */
package mirivio.cooba.abilities.itemdrop

import java.lang.reflect.Modifier
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents
import net.minecraft.class_3222

object ItemDropAbilities {
    private val activePlayers: MutableSet<UUID> = ConcurrentHashMap.newKeySet()
    private val supportedAbilities = setOf("compoundeyes", "superluck")

    fun initialize() {
        ServerTickEvents.END_SERVER_TICK.register { server ->
            val onlineIds = server.method_3760().method_14571().map(class_3222::method_5667).toHashSet()
            for (player in server.method_3760().method_14571()) {
                // Normalizing turns a name such as "Compound Eyes" or "compound_eyes" into
                // "compoundeyes" so it matches; a null ability is never in the set.
                val ability = getLeadAbility(player)?.let(::normalizeAbilityName)
                if (ability in supportedAbilities) {
                    activePlayers.add(player.method_5667())
                } else {
                    activePlayers.remove(player.method_5667())
                }
            }
            // The loop never visits players who left the server, so their ids are purged here.
            activePlayers.removeIf { it !in onlineIds }
        }
    }

    fun hasItemDropBonus(playerId: UUID): Boolean = playerId in activePlayers

    // Resolves the ability of the first party member through Cobblemon's API via reflection.
    private fun getLeadAbility(player: class_3222): String? = runCatching {
        val cobblemonClass = Class.forName("com.cobblemon.mod.common.Cobblemon")
        // If INSTANCE is missing, instance stays null, the instance getter call fails and returns
        // null, and the static lookup below is tried.
        val instance = runCatching { cobblemonClass.getField("INSTANCE").get(null) }.getOrNull()
        val storage = findProperty(cobblemonClass, instance, "storage")
            ?: findStaticProperty(cobblemonClass, "storage")
            ?: return@runCatching null
        val party = invokePartyLookup(storage, player) ?: return@runCatching null
        val firstPokemon = getFirstPokemon(party) ?: return@runCatching null
        val ability = findProperty(firstPokemon::class.java, firstPokemon, "ability") ?: return@runCatching null
        findProperty(ability::class.java, ability, "name")?.toString()
    }.getOrNull()

    // Tries the party getter with each player identifier form the storage might accept.
    private fun invokePartyLookup(storage: Any, player: class_3222): Any? {
        // Tried in order; the first argument whose type fits a one-parameter getParty or party
        // method and whose call returns non-null wins.
        val attempts = listOf(player, player.method_5667(), player.method_7334())
        attempts.forEach { arg ->
            val method = storage::class.java.methods.firstOrNull {
                it.name in setOf("getParty", "party") &&
                    it.parameterCount == 1 &&
                    it.parameterTypes[0].isAssignableFrom(arg::class.java)
            } ?: return@forEach
            runCatching { method.invoke(storage, arg) }.getOrNull()?.let { return it }
        }
        return null
    }

    private fun getFirstPokemon(party: Any): Any? {
        // Prefers get(0) or getPokemon(0) with an int or Integer parameter; a null result or an
        // exception falls through to the collection properties.
        val indexedGetter = party::class.java.methods.firstOrNull {
            (it.name in setOf("get", "getPokemon")) &&
                it.parameterCount == 1 &&
                (it.parameterTypes[0] == Int::class.javaPrimitiveType || it.parameterTypes[0] == Int::class.javaObjectType)
        }
        if (indexedGetter != null) {
            runCatching { indexedGetter.invoke(party, 0) }.getOrNull()?.let { return it }
        }

        val pokemonCollection = findProperty(party::class.java, party, "pokemon") as? Iterable<*>
            ?: findProperty(party::class.java, party, "slots") as? Iterable<*>
        // Null entries are skipped, so an empty first slot yields the first occupied one; an empty
        // collection gives null.
        return pokemonCollection?.firstOrNull { it != null }
    }

    // Reads a property through a public getter, falling back to a declared field in the class hierarchy.
    private fun findProperty(type: Class<*>, instance: Any?, name: String): Any? {
        // For name "ability" this matches getAbility(), isAbility() or ability(); only public
        // zero-argument methods are considered.
        val capitalized = name.replaceFirstChar { it.uppercase() }
        val method = type.methods.firstOrNull {
            it.parameterCount == 0 && (
                it.name == "get$capitalized" || it.name == "is$capitalized" || it.name == name
                )
        }
        // Once a getter matches, its result is returned even if null, so the field fallback is not
        // tried.
        if (method != null) {
            return runCatching { method.invoke(instance) }.getOrNull()
        }

        // Walks superclasses because getDeclaredField only sees fields declared on one class;
        // isAccessible lets private fields be read.
        val field = generateSequence(type) { it.superclass }
            .mapNotNull { runCatching { it.getDeclaredField(name).apply { isAccessible = true } }.getOrNull() }
            .firstOrNull()
        return field?.let { runCatching { it.get(instance) }.getOrNull() }
    }

    private fun findStaticProperty(type: Class<*>, name: String): Any? {
        val capitalized = name.replaceFirstChar { it.uppercase() }
        val method = type.methods.firstOrNull {
            Modifier.isStatic(it.modifiers) &&
                it.parameterCount == 0 &&
                (it.name == "get$capitalized" || it.name == name)
        }
        if (method != null) {
            return runCatching { method.invoke(null) }.getOrNull()
        }
        return runCatching { type.getField(name).get(null) }.getOrNull()
    }

    private fun normalizeAbilityName(name: String): String =
        name.lowercase().replace(Regex("[^a-z0-9]"), "")
}
