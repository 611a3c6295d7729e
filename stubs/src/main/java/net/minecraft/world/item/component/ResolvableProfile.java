// Stand-in for Minecraft's ResolvableProfile (net.minecraft.world.item.component): the game profile of a player head.
package net.minecraft.world.item.component;

import com.mojang.authlib.GameProfile;

public record ResolvableProfile(GameProfile profile) {
    public static ResolvableProfile createResolved(GameProfile profile) {
        return new ResolvableProfile(profile);
    }
}
