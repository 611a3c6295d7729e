// Stand-in for Minecraft's PlayerSkin (net.minecraft.client.resources): the textures of a player's skin.
package net.minecraft.client.resources;

import net.minecraft.resources.Identifier;

public record PlayerSkin(Texture body) {
    public static final PlayerSkin DEFAULT = new PlayerSkin(new Texture(Identifier.fromNamespaceAndPath("minecraft", "textures/entity/player/wide/steve.png")));

    public record Texture(Identifier texturePath) {
    }
}
