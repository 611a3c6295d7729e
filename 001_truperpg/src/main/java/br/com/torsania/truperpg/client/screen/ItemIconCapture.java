/*
 * Captures the pixels of one on-screen slot after a frame has been drawn and returns them as a
 * Base64-encoded PNG string. A caller queues a request with captureFromScreen, giving the slot in
 * GUI coordinates and a callback. processPendingFrame, run after each frame, takes that request,
 * reads the main render target, crops the slot and rejects crops that look nearly empty. It then
 * hands the callback either the encoded PNG or null. Only one request is held at a time, in a
 * static field.
 */
package br.com.torsania.truperpg.client.screen;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.systems.RenderSystem;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.Screenshot;

/** Captura o ícone de um slot já renderizado na tela. */
final class ItemIconCapture {
    /**
     * Holds a single request. A second call before processing replaces the first, whose callback
     * is then never invoked.
     */
    private static PendingCapture pending;

    private ItemIconCapture() {
    }

    /** Solicita captura no próximo frame. */
    static void captureFromScreen(int slotX, int slotY, int slotSize, Consumer<String> callback) {
        // A null callback is ignored, since there would be nowhere to deliver the result.
        if (callback == null) {
            return;
        }
        var mc = Minecraft.getInstance();
        // With no world or render target, the callback gets null at once and nothing is queued.
        if (mc.level == null || mc.getMainRenderTarget() == null) {
            callback.accept(null);
            return;
        }
        pending = new PendingCapture(slotX, slotY, slotSize, callback);
    }

    /** Processa captura no RenderFrameEvent.Post do cliente. */
    static void processPendingFrame() {
        PendingCapture capture = pending;
        if (capture == null) {
            return;
        }
        // The field is cleared before any work, so each request is handled once even if the
        // capture fails.
        pending = null;

        var mc = Minecraft.getInstance();
        RenderTarget target = mc.getMainRenderTarget();
        if (target == null || target.getColorTexture() == null) {
            capture.callback.accept(null);
            return;
        }

        try {
            // The check throws IllegalStateException off the render thread; that case is reported
            // as null.
            RenderSystem.assertOnRenderThread();
        } catch (IllegalStateException e) {
            capture.callback.accept(null);
            return;
        }

        // GUI coordinates are turned into framebuffer pixels. A slot at (20, 30) of size 16 with
        // GUI scale 3 covers pixels (60, 90) with size 48.
        int guiScale = Math.max(1, mc.getWindow().getGuiScale());
        int pixelX = capture.slotX * guiScale;
        int pixelY = capture.slotY * guiScale;
        int pixelSize = Math.max(1, capture.slotSize * guiScale);

        Screenshot.takeScreenshot(target, 1, fullImage -> {
            try {
                if (fullImage == null) {
                    capture.callback.accept(null);
                    return;
                }
                try (NativeImage screenshot = fullImage) {
                    int width = screenshot.getWidth();
                    int height = screenshot.getHeight();
                    // The start point must lie inside the image. The size is then clamped to the
                    // edge: with width 100 and pixelX 60, a size of 48 gives cropW 40.
                    if (pixelX >= width || pixelY >= height) {
                        capture.callback.accept(null);
                        return;
                    }
                    int cropW = Math.min(pixelSize, width - pixelX);
                    int cropH = Math.min(pixelSize, height - pixelY);
                    // A imagem da captura já vem de cima para baixo, no mesmo eixo Y da GUI.
                    int srcY = pixelY;
                    // Both native images are closed by try-with-resources, on success and on early
                    // return.
                    try (NativeImage cropped = new NativeImage(cropW, cropH, false)) {
                        screenshot.copyRect(cropped, pixelX, srcY, 0, 0, cropW, cropH, false, false);
                        if (isMostlyBlank(cropped)) {
                            capture.callback.accept(null);
                            return;
                        }
                        // The PNG bytes are obtained through a temporary file, which the finally
                        // block deletes even when writing or reading fails.
                        Path tempFile = Files.createTempFile("trupe-item-", ".png");
                        try {
                            cropped.writeToFile(tempFile);
                            byte[] pngBytes = Files.readAllBytes(tempFile);
                            capture.callback.accept(Base64.getEncoder().encodeToString(pngBytes));
                        } finally {
                            Files.deleteIfExists(tempFile);
                        }
                    }
                }
            } catch (Exception ignored) {
                capture.callback.accept(null);
            }
        });
    }

    /**
     * Samples roughly an 8 by 8 grid and calls the image blank when fewer than total/12 samples
     * (at least 1) are visible. A 48x48 crop uses steps of 6, giving 64 samples; with a threshold
     * of 64/12 = 5, 4 or fewer visible samples mean blank.
     */
    private static boolean isMostlyBlank(NativeImage image) {
        int width = image.getWidth();
        int height = image.getHeight();
        if (width <= 0 || height <= 0) {
            return true;
        }
        int stepX = Math.max(1, width / 8);
        int stepY = Math.max(1, height / 8);
        int visible = 0;
        int total = 0;
        for (int y = 0; y < height; y += stepY) {
            for (int x = 0; x < width; x += stepX) {
                total++;
                int argb = image.getPixel(x, y);
                int alpha = (argb >>> 24) & 0xFF;
                int red = (argb >> 16) & 0xFF;
                int green = (argb >> 8) & 0xFF;
                int blue = argb & 0xFF;
                // A sample counts as visible only if it is more than faintly opaque and not
                // near-black in every channel.
                if (alpha > 16 && (red > 24 || green > 24 || blue > 24)) {
                    visible++;
                }
            }
        }
        return total == 0 || visible < Math.max(1, total / 12);
    }

    private record PendingCapture(int slotX, int slotY, int slotSize, Consumer<String> callback) {
    }
}
