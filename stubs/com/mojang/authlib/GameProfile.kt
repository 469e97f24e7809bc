/* Stand-in for Mojang's authlib GameProfile, which is served by no registry here: a player's id and name. */
package com.mojang.authlib

import java.util.UUID

class GameProfile(val id: UUID, val name: String)
