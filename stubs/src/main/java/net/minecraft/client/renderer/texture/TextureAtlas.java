// Stand-in for Minecraft's TextureAtlas (net.minecraft.client.renderer.texture): the atlas ids the mod names.
package net.minecraft.client.renderer.texture;

import net.minecraft.resources.Identifier;

public class TextureAtlas {
    public static final Identifier LOCATION_BLOCKS = Identifier.fromNamespaceAndPath("minecraft", "textures/atlas/blocks.png");
}
