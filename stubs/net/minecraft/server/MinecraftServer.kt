/* Stand-in for Minecraft's server: its player manager over the online players. */
package net.minecraft.server

import net.minecraft.class_3222
import net.minecraft.class_3324

class MinecraftServer(val players: MutableList<class_3222>) {
    private val playerManager = class_3324(players)

    fun method_3760() = playerManager
}
