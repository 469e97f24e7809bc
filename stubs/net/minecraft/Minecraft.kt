/*
 * Stand-in for Minecraft, which is served by no registry here, under the intermediary names the mod is compiled
 * against: only the members that the mod, its mixin targets and the host call. Members that the mod looks up by name
 * through reflection (uuid, x, y, z, players, world, remove) carry those names.
 */
package net.minecraft

import com.mojang.authlib.GameProfile
import java.util.UUID

/** A server player (ServerPlayerEntity); it keeps the messages it is sent. */
class class_3222(val uuid: UUID, val name: String, val x: Double = 0.0, val y: Double = 64.0, val z: Double = 0.0) {
    val messages = mutableListOf<class_2561>()

    fun method_5667(): UUID = uuid

    /**
     * Only stores the message and ignores overlay, unlike the game, which sends it to the client.
     */
    fun method_7353(message: class_2561, overlay: Boolean) {
        messages += message
    }

    fun method_7334() = GameProfile(uuid, name)
}

/** The player manager (PlayerManager): the online players. */
class class_3324(private val players: List<class_3222>) {
    fun method_14571(): List<class_3222> = players

    fun method_14602(uuid: UUID): class_3222? = players.firstOrNull { it.uuid == uuid }
}

/** A server world (ServerWorld): its players, and the item stacks dropped into it. */
class class_3218 {
    val players = mutableListOf<class_3222>()
    val drops = mutableListOf<class_1799>()
}

/** A living entity (LivingEntity), which can be removed from its world. */
open class class_1309 {
    var removal: class_5529? = null

    fun remove(reason: class_5529) {
        removal = reason
    }

    /** Why an entity was removed (Entity.RemovalReason). */
    enum class class_5529 { KILLED, DISCARDED }
}

/** A position (Vec3d). */
class class_243(val x: Double, val y: Double, val z: Double)

/** A literal text (Text). */
class class_2561 private constructor(private val text: String) {
    override fun toString() = text

    companion object {
        fun method_43470(text: String) = class_2561(text)
    }
}

/** An identifier (Identifier), "namespace:path"; a text without a namespace is in minecraft's. */
data class class_2960(private val namespace: String, private val path: String) {
    fun method_12836() = namespace

    override fun toString() = "$namespace:$path"

    companion object {
        private val pattern = Regex("(?:([a-z0-9_.-]+):)?([a-z0-9_./-]+)")

        fun method_60655(namespace: String, path: String) = class_2960(namespace, path)

        /** Null when the text is not an identifier. */
        fun method_12829(text: String) = pattern.matchEntire(text)?.let { class_2960(it.groupValues[1].ifEmpty { "minecraft" }, it.groupValues[2]) }
    }
}

/** An item (Item), shown as the id it was registered under. */
class class_1792(private val id: String) {
    override fun toString() = id
}

/** The vanilla items (Items). */
object class_1802 {
    val field_8162 = class_1792("minecraft:air")
}

/** An item stack (ItemStack); a stack of air is empty. */
class class_1799(private val item: class_1792) {
    /**
     * Empty only for air here; the game's stack is also empty at count zero.
     */
    fun method_7960() = item == class_1802.field_8162

    override fun toString() = item.toString()
}

/** The game's registries (Registries): the item registry. */
object class_7923 {
    val field_41178 = class_7922(class_1802.field_8162, "minecraft:apple", "minecraft:bone", "minecraft:gold_nugget")
}

/** A registry with a default (DefaultedRegistry): it answers the default for an id it does not hold. */
class class_7922(private val default: class_1792, vararg ids: String) {
    private val items = ids.associate { class_2960.method_12829(it)!! to class_1792(it) }.toMutableMap()

    fun register(id: class_2960) = items.getOrPut(id) { class_1792(id.toString()) }

    fun method_10223(id: class_2960) = items[id] ?: default
}
