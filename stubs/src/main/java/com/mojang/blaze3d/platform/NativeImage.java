// Stand-in for Mojang's NativeImage (com.mojang.blaze3d.platform): an ARGB pixel array, read and written as PNG through ImageIO.
package com.mojang.blaze3d.platform;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Path;
import javax.imageio.ImageIO;

public class NativeImage implements AutoCloseable {
    private final int width;
    private final int height;
    private final int[] pixels;

    public NativeImage(int width, int height, boolean clear) {
        this.width = width;
        this.height = height;
        this.pixels = new int[width * height];
    }

    public static NativeImage read(InputStream stream) throws IOException {
        BufferedImage image = ImageIO.read(stream);
        if (image == null) {
            throw new IOException("Unsupported image format");
        }
        NativeImage result = new NativeImage(image.getWidth(), image.getHeight(), false);
        image.getRGB(0, 0, result.width, result.height, result.pixels, 0, result.width);
        return result;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /**
     * An x past the width wraps into the next row; Minecraft's NativeImage throws
     * IllegalArgumentException for any point outside the image.
     */
    public int getPixel(int x, int y) {
        return pixels[y * width + x];
    }

    public void setPixel(int x, int y, int argb) {
        pixels[y * width + x] = argb;
    }

    public void fillRect(int x, int y, int w, int h, int argb) {
        for (int py = Math.max(0, y); py < Math.min(height, y + h); py++) {
            for (int px = Math.max(0, x); px < Math.min(width, x + w); px++) {
                pixels[py * width + px] = argb;
            }
        }
    }

    public void copyRect(NativeImage target, int srcX, int srcY, int dstX, int dstY, int w, int h, boolean flipX, boolean flipY) {
        for (int dy = 0; dy < h; dy++) {
            for (int dx = 0; dx < w; dx++) {
                int sx = flipX ? w - 1 - dx : dx;
                int sy = flipY ? h - 1 - dy : dy;
                target.setPixel(dstX + dx, dstY + dy, getPixel(srcX + sx, srcY + sy));
            }
        }
    }

    public void writeToFile(Path path) throws IOException {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        image.setRGB(0, 0, width, height, pixels, 0, width);
        ImageIO.write(image, "png", path.toFile());
    }

    /**
     * Does nothing, so the pixels stay usable; Minecraft's NativeImage frees its native memory
     * here.
     */
    @Override
    public void close() {
    }
}
