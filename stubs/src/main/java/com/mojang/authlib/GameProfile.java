// Stand-in for Mojang's GameProfile (com.mojang.authlib): a player's id, name and profile properties.
package com.mojang.authlib;

import com.mojang.authlib.properties.PropertyMap;
import java.util.UUID;

public record GameProfile(UUID id, String name, PropertyMap properties) {
}
