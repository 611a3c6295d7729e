// Stand-in for Minecraft's AbstractTexture (net.minecraft.client.renderer.texture): base of textures held by the TextureManager.
package net.minecraft.client.renderer.texture;

public abstract class AbstractTexture implements AutoCloseable {
    @Override
    public void close() {
    }
}
