// Stand-in for Minecraft's TextureManager (net.minecraft.client.renderer.texture): a map from texture id to texture.
package net.minecraft.client.renderer.texture;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.resources.Identifier;

public class TextureManager {
    private final Map<Identifier, AbstractTexture> byPath = new HashMap<>();

    public void register(Identifier id, AbstractTexture texture) {
        AbstractTexture previous = byPath.put(id, texture);
        if (previous != null && previous != texture) {
            previous.close();
        }
    }

    public void release(Identifier id) {
        AbstractTexture texture = byPath.remove(id);
        if (texture != null) {
            texture.close();
        }
    }
}
