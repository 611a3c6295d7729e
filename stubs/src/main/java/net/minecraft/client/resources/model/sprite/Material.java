// Stand-in for Minecraft's Material (net.minecraft.client.resources.model.sprite): a sprite id with a translucency flag, and its baked form.
package net.minecraft.client.resources.model.sprite;

import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.resources.Identifier;

public record Material(Identifier sprite, boolean forceTranslucent) {
    public record Baked(TextureAtlasSprite sprite, boolean forceTranslucent) {
    }
}
