// Stand-in for Minecraft's BakedQuad (net.minecraft.client.resources.model.geometry): four vertex positions and the quad's material.
package net.minecraft.client.resources.model.geometry;

import net.minecraft.client.renderer.chunk.ChunkSectionLayer;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import org.joml.Vector3fc;

public record BakedQuad(Vector3fc position0, Vector3fc position1, Vector3fc position2, Vector3fc position3, MaterialInfo materialInfo) {
    public record MaterialInfo(TextureAtlasSprite sprite, ChunkSectionLayer layer) {
    }
}
