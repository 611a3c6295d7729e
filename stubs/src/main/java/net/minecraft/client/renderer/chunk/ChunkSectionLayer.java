// Stand-in for Minecraft's ChunkSectionLayer (net.minecraft.client.renderer.chunk): the layer a quad is drawn in.
package net.minecraft.client.renderer.chunk;

public enum ChunkSectionLayer {
    SOLID(false),
    TRANSLUCENT(true);

    private final boolean translucent;

    ChunkSectionLayer(boolean translucent) {
        this.translucent = translucent;
    }

    public boolean translucent() {
        return translucent;
    }
}
