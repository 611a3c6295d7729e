// Stand-in for Mojang's RenderTarget (com.mojang.blaze3d.pipeline): a framebuffer, here just its colour pixels in a NativeImage.
package com.mojang.blaze3d.pipeline;

import com.mojang.blaze3d.platform.NativeImage;

public class RenderTarget {
    public final int width;
    public final int height;
    private final NativeImage colorTexture;

    public RenderTarget(int width, int height) {
        this.width = width;
        this.height = height;
        this.colorTexture = new NativeImage(width, height, true);
    }

    public NativeImage getColorTexture() {
        return colorTexture;
    }
}
