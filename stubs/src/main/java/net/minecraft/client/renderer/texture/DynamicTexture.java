// Stand-in for Minecraft's DynamicTexture (net.minecraft.client.renderer.texture): a texture made from a NativeImage in memory.
package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.platform.NativeImage;
import java.util.function.Supplier;

public class DynamicTexture extends AbstractTexture {
    private final Supplier<String> label;
    private NativeImage pixels;

    public DynamicTexture(Supplier<String> label, NativeImage pixels) {
        this.label = label;
        this.pixels = pixels;
    }

    @Override
    public void close() {
        if (pixels != null) {
            pixels.close();
            pixels = null;
        }
    }
}
