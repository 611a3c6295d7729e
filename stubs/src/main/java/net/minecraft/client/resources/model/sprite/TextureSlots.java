// Stand-in for Minecraft's TextureSlots (net.minecraft.client.resources.model.sprite): a model's texture variables mapped to materials.
package net.minecraft.client.resources.model.sprite;

import java.util.Map;

public class TextureSlots {
    public static final TextureSlots EMPTY = new TextureSlots(Map.of());
    private final Map<String, Material> resolved;

    public TextureSlots(Map<String, Material> resolved) {
        this.resolved = Map.copyOf(resolved);
    }

    public Material getMaterial(String name) {
        return resolved.get(name);
    }
}
