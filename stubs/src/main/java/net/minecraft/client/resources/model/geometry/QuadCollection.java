// Stand-in for Minecraft's QuadCollection (net.minecraft.client.resources.model.geometry): the quads a bake produced.
package net.minecraft.client.resources.model.geometry;

import java.util.List;

public class QuadCollection {
    private final List<BakedQuad> all;

    public QuadCollection(List<BakedQuad> all) {
        this.all = List.copyOf(all);
    }

    public List<BakedQuad> getAll() {
        return all;
    }
}
