// Stand-in for Minecraft's Screenshot (net.minecraft.client): copies a render target's pixels into a new NativeImage.
package net.minecraft.client;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.platform.NativeImage;
import java.util.function.Consumer;

public class Screenshot {
    public static void takeScreenshot(RenderTarget target, int downscaleFactor, Consumer<NativeImage> callback) {
        NativeImage source = target.getColorTexture();
        int w = target.width / downscaleFactor;
        int h = target.height / downscaleFactor;
        NativeImage image = new NativeImage(w, h, false);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                image.setPixel(x, y, source.getPixel(x * downscaleFactor, y * downscaleFactor));
            }
        }
        // The callback runs at once here, while the game runs it only after reading the texture
        // back from the GPU.
        callback.accept(image);
    }
}
