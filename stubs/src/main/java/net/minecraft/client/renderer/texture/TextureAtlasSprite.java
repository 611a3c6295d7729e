// Stand-in for Minecraft's TextureAtlasSprite (net.minecraft.client.renderer.texture): a named region of an atlas.
package net.minecraft.client.renderer.texture;

import net.minecraft.resources.Identifier;

public class TextureAtlasSprite {
    private final Identifier atlasLocation;
    private final Identifier name;

    public TextureAtlasSprite(Identifier atlasLocation, Identifier name) {
        this.atlasLocation = atlasLocation;
        this.name = name;
    }
}
