/*
 * Keeps one client-side texture per image URL so screens can draw remote avatars and pictures
 * without waiting on the network. A draw call for an unknown URL starts a background download on a
 * virtual thread. The downloaded bytes are handed to the Minecraft main thread, where they are
 * decoded, shrunk if needed, and registered as a dynamic texture. Every step records its outcome
 * in a shared concurrent map as a pending, failed or ready entry. Draw methods read that entry
 * each frame and show a lettered placeholder until it is ready. A failed URL is downloaded again
 * only after prefetch or registerFromBytes clears its entry.
 */
package br.com.torsania.truperpg.client.screen;

import br.com.torsania.truperpg.TrupeRpg;

import com.mojang.blaze3d.platform.NativeImage;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.Identifier;

/**
 * Baixa avatares do site em background e expõe texturas dinâmicas.
 */
public final class SiteAvatarCache {

    /**
     * STRETCH maps the whole texture onto the target rectangle, whatever its shape; COVER keeps
     * the image's aspect ratio by cropping the texture coordinates on the longer axis.
     */
    public enum ImageFit {
        STRETCH,
        COVER
    }

    /**
     * One shared client for all downloads; NORMAL redirects follow ordinary redirects but not an
     * HTTPS-to-HTTP downgrade.
     */
    private static final HttpClient HTTP = HttpClient.newBuilder()
            .connectTimeout(Duration.ofSeconds(8))
            .followRedirects(HttpClient.Redirect.NORMAL)
            .build();

    /**
     * Keyed by the exact URL or cache-key string. It is written from download threads and from the
     * main thread while render code reads it, hence the concurrent map.
     */
    private static final Map<String, AvatarEntry> CACHE = new ConcurrentHashMap<>();
    /**
     * Longest side, in pixels, that a texture may keep; larger images are shrunk by
     * downscaleIfNeeded.
     */
    private static final int MAX_TEXTURE_DIMENSION = 1024;

    private SiteAvatarCache() {
    }

    /**
     * Inicia (ou reutiliza) download do avatar sem bloquear a UI.
     */
    public static void request(String avatarUrl) {
        if (avatarUrl == null || avatarUrl.isBlank()) {
            return;
        }
        AvatarEntry existing = CACHE.get(avatarUrl);
        // Every entry built by the three AvatarEntry factories is ready, pending or failed, so any
        // existing entry stops a new download, including a failed one.
        if (existing != null && (existing.isReady() || existing.isPending() || existing.hasFailed())) {
            return;
        }
        // The pending entry goes in before the thread starts, so the next frame's draw finds it
        // and does not start a second download.
        CACHE.put(avatarUrl, AvatarEntry.pending());
        Thread.startVirtualThread(() -> load(avatarUrl));
    }

    /**
     * Desenha avatar quadrado com cover fit. Se indisponível, usa fallback.
     */
    public static boolean draw(GuiGraphicsExtractor graphics, Font font, String avatarUrl, int x, int y, int size,
                               String fallbackInitial) {
        // Returns true when the entry was ready, even if blitTexture then falls back to the
        // placeholder.
        return drawRect(graphics, font, avatarUrl, x, y, size, size, fallbackInitial, true, ImageFit.COVER);
    }

    /**
     * Desenha retângulo em stretch, ou fallback quando ainda não carregou.
     */
    public static void drawRect(GuiGraphicsExtractor graphics, Font font, String imageUrl, int x, int y, int width,
                                int height, String fallbackInitial) {
        drawRect(graphics, font, imageUrl, x, y, width, height, fallbackInitial, false, ImageFit.STRETCH);
    }

    public static void drawRectCover(GuiGraphicsExtractor graphics, Font font, String imageUrl, int x, int y,
                                     int width, int height, String fallbackInitial) {
        drawRect(graphics, font, imageUrl, x, y, width, height, fallbackInitial, false, ImageFit.COVER);
    }

    public static boolean isReady(String imageUrl) {
        if (imageUrl == null || imageUrl.isBlank()) {
            return false;
        }
        AvatarEntry entry = CACHE.get(imageUrl);
        return entry != null && entry.isReady();
    }

    /**
     * Registra textura já baixada para exibição imediata.
     */
    public static void registerFromBytes(String cacheKey, byte[] bytes) {
        if (cacheKey == null || cacheKey.isBlank() || bytes == null || bytes.length == 0) {
            return;
        }
        // Removing the entry first and freeing its texture lets the new bytes replace an image
        // already shown under the same key.
        AvatarEntry previous = CACHE.remove(cacheKey);
        if (previous != null && previous.textureId() != null) {
            Minecraft mc = Minecraft.getInstance();
            if (mc != null) {
                mc.getTextureManager().release(previous.textureId());
            }
        }
        Minecraft mc = Minecraft.getInstance();
        if (mc == null) {
            CACHE.put(cacheKey, AvatarEntry.failedEntry());
            return;
        }
        // Decoding and texture registration run on the main thread; until then the key has no
        // entry.
        mc.execute(() -> decodeAndRegister(cacheKey, bytes));
    }

    /** Remove cache antigo e baixa textura nova do site. */
    public static void prefetch(String imageUrl) {
        if (imageUrl == null || imageUrl.isBlank()) {
            return;
        }
        AvatarEntry previous = CACHE.remove(imageUrl);
        if (previous != null && previous.textureId() != null) {
            Minecraft mc = Minecraft.getInstance();
            if (mc != null) {
                mc.getTextureManager().release(previous.textureId());
            }
        }
        // Since the entry was removed, request always starts a fresh download here, which is the
        // way to retry a URL that failed.
        request(imageUrl);
    }

    private static boolean drawRect(GuiGraphicsExtractor graphics, Font font, String imageUrl, int x, int y, int width,
                                    int height, String fallbackInitial, boolean framed, ImageFit fit) {
        if (imageUrl == null || imageUrl.isBlank()) {
            drawPlaceholderRect(graphics, font, x, y, width, height, fallbackInitial, framed);
            return false;
        }

        AvatarEntry entry = CACHE.get(imageUrl);
        if (entry == null) {
            request(imageUrl);
            drawPlaceholderRect(graphics, font, x, y, width, height, fallbackInitial, framed);
            return false;
        }
        // Both pending and failed entries end here, so a failed image stays a placeholder with no
        // new request.
        if (!entry.isReady()) {
            drawPlaceholderRect(graphics, font, x, y, width, height, fallbackInitial, framed);
            return false;
        }

        if (framed) {
            drawFrame(graphics, x, y, width, height);
            // The texture is inset 2 pixels on every side so the frame stays visible. The outer
            // rectangle is passed as the placeholder area, so a fallback still fills the whole
            // frame.
            blitTexture(graphics, entry, x + 2, y + 2, width - 4, height - 4, imageUrl, font, x, y, width, height,
                    fallbackInitial, framed, fit);
        } else {
            blitTexture(graphics, entry, x, y, width, height, imageUrl, font, x, y, width, height, fallbackInitial,
                    framed, fit);
        }
        return true;
    }

    private static void blitTexture(GuiGraphicsExtractor graphics, AvatarEntry entry, int x, int y, int width, int height,
                                    String imageUrl, Font font, int placeholderX, int placeholderY, int placeholderW,
                                    int placeholderH, String fallbackInitial, boolean framed, ImageFit fit) {
        // Catches frames of 4 pixels or less, whose inset goes to zero or below, and entries
        // without a size.
        if (width <= 0 || height <= 0 || entry.width() <= 0 || entry.height() <= 0) {
            drawPlaceholderRect(graphics, font, placeholderX, placeholderY, placeholderW, placeholderH,
                    fallbackInitial, framed);
            return;
        }

        float u0 = 0f;
        float u1 = 1f;
        float v0 = 0f;
        float v1 = 1f;
        if (fit == ImageFit.COVER) {
            // Example: a 40x40 target (aspect 1) and a 200x100 image (aspect 2). Only half of the
            // width fits, so margin is 0.25 and u runs from 0.25 to 0.75, cropping the left and
            // right quarters. A taller image crops v the same way.
            float targetAspect = width / (float) height;
            float imageAspect = entry.width() / (float) entry.height();
            if (imageAspect > targetAspect) {
                float visible = targetAspect / imageAspect;
                float margin = (1f - visible) / 2f;
                u0 = margin;
                u1 = 1f - margin;
            } else if (imageAspect < targetAspect) {
                float visible = imageAspect / targetAspect;
                float margin = (1f - visible) / 2f;
                v0 = margin;
                v1 = 1f - margin;
            }
        }

        try {
            graphics.blit(entry.textureId(), x, y, x + width, y + height, u0, u1, v0, v1);
        } catch (Exception e) {
            TrupeRpg.LOGGER.warn("Falha ao desenhar imagem remota {}: {}", imageUrl, e.toString());
            // Marking the URL as failed stops the same exception from repeating every frame; after
            // this the URL only shows the placeholder.
            CACHE.put(imageUrl, AvatarEntry.failedEntry());
            drawPlaceholderRect(graphics, font, placeholderX, placeholderY, placeholderW, placeholderH,
                    fallbackInitial, framed);
        }
    }

    /**
     * Runs on a virtual thread, so the blocking send does not stall the UI. Any status outside
     * 200–299, an empty body or an exception ends in a failed entry.
     */
    private static void load(String avatarUrl) {
        try {
            HttpRequest request = HttpRequest.newBuilder()
                    .uri(URI.create(avatarUrl))
                    .timeout(Duration.ofSeconds(12))
                    .header("User-Agent", "TrupeRpg/1.0")
                    .header("Accept", "image/*,*/*")
                    .GET()
                    .build();

            HttpResponse<byte[]> response = HTTP.send(request, HttpResponse.BodyHandlers.ofByteArray());
            if (response.statusCode() < 200 || response.statusCode() >= 300 || response.body() == null
                    || response.body().length == 0) {
                CACHE.put(avatarUrl, AvatarEntry.failedEntry());
                return;
            }

            byte[] bytes = response.body();
            Minecraft mc = Minecraft.getInstance();
            if (mc == null) {
                CACHE.put(avatarUrl, AvatarEntry.failedEntry());
                return;
            }
            // Only the byte array crosses to the main thread, which decodes it and creates the
            // texture.
            mc.execute(() -> decodeAndRegister(avatarUrl, bytes));
        } catch (Exception e) {
            TrupeRpg.LOGGER.debug("Falha ao carregar imagem do site: {}", avatarUrl, e);
            CACHE.put(avatarUrl, AvatarEntry.failedEntry());
        }
    }

    /**
     * Owns the NativeImage until registerTexture takes it. The original image is closed as soon as
     * a smaller copy replaces it, and the catch closes whichever image is current.
     */
    private static void decodeAndRegister(String avatarUrl, byte[] bytes) {
        NativeImage image = null;
        try (InputStream stream = new ByteArrayInputStream(bytes)) {
            image = NativeImage.read(stream);
            if (image == null || image.getWidth() <= 0 || image.getHeight() <= 0) {
                CACHE.put(avatarUrl, AvatarEntry.failedEntry());
                return;
            }
            NativeImage prepared = downscaleIfNeeded(image);
            if (prepared != image) {
                image.close();
                image = prepared;
            }
            registerTexture(avatarUrl, image);
        } catch (Exception e) {
            TrupeRpg.LOGGER.debug("Falha ao decodificar imagem do site: {}", avatarUrl, e);
            if (image != null) {
                image.close();
            }
            CACHE.put(avatarUrl, AvatarEntry.failedEntry());
        }
    }

    private static NativeImage downscaleIfNeeded(NativeImage source) {
        int width = source.getWidth();
        int height = source.getHeight();
        int max = Math.max(width, height);
        if (max <= MAX_TEXTURE_DIMENSION) {
            return source;
        }

        // Example: 3000x1000 gives a scale of 1024/3000 ≈ 0.3413 and a target of 1024x341. Each
        // target pixel copies the nearest source pixel at round(x / scale), clamped to the last
        // column or row.
        float scale = MAX_TEXTURE_DIMENSION / (float) max;
        int targetW = Math.max(1, Math.round(width * scale));
        int targetH = Math.max(1, Math.round(height * scale));
        NativeImage target = new NativeImage(targetW, targetH, false);
        for (int y = 0; y < targetH; y++) {
            int srcY = Math.min(height - 1, Math.round(y / scale));
            for (int x = 0; x < targetW; x++) {
                int srcX = Math.min(width - 1, Math.round(x / scale));
                target.setPixel(x, y, source.getPixel(srcX, srcY));
            }
        }
        return target;
    }

    private static void registerTexture(String avatarUrl, NativeImage image) {
        try {
            // The texture path comes only from the string's hashCode, so registering the same URL
            // again reuses the same identifier.
            String key = Integer.toHexString(avatarUrl.hashCode());
            Identifier id = Identifier.fromNamespaceAndPath("truperpg", "site_avatar/" + key);
            Minecraft mc = Minecraft.getInstance();
            AvatarEntry previous = CACHE.get(avatarUrl);
            if (previous != null && previous.textureId() != null) {
                // The old texture is released before the new one is registered under the
                // identifier.
                mc.getTextureManager().release(previous.textureId());
            }
            DynamicTexture texture = new DynamicTexture(() -> "trupe_avatar_" + key, image);
            mc.getTextureManager().register(id, texture);
            // The stored size is that of the possibly downscaled image, which is what the COVER
            // aspect math in blitTexture uses.
            CACHE.put(avatarUrl, AvatarEntry.ready(id, image.getWidth(), image.getHeight()));
        } catch (Exception e) {
            TrupeRpg.LOGGER.warn("Falha ao registrar textura remota {}: {}", avatarUrl, e.toString());
            // Registration failed, so the texture never took the image and it is closed here to
            // free native memory.
            image.close();
            CACHE.put(avatarUrl, AvatarEntry.failedEntry());
        }
    }

    private static void drawFrame(GuiGraphicsExtractor graphics, int x, int y, int width, int height) {
        // A dark fill with 1-pixel edges. The grey side edges are drawn after the orange top edge,
        // so they cover its two corner pixels.
        graphics.fill(x, y, x + width, y + height, 0xFF1A1A1A);
        graphics.fill(x, y, x + width, y + 1, 0xFFE67E22);
        graphics.fill(x, y + height - 1, x + width, y + height, 0xFF3A3A3A);
        graphics.fill(x, y, x + 1, y + height, 0xFF3A3A3A);
        graphics.fill(x + width - 1, y, x + width, y + height, 0xFF3A3A3A);
    }

    private static void drawPlaceholderRect(GuiGraphicsExtractor graphics, Font font, int x, int y, int width,
                                            int height, String initial, boolean framed) {
        if (framed) {
            drawFrame(graphics, x, y, width, height);
            // The framed placeholder always shows a letter: the first character of initial in
            // upper case, or "?" when initial is null or blank.
            String letter = initial == null || initial.isBlank() ? "?" : initial.substring(0, 1).toUpperCase();
            graphics.centeredText(font, letter, x + width / 2, y + (height - 8) / 2, 0xFFE67E22);
            return;
        }

        // The unframed placeholder is a vertical gradient and shows a letter only when initial has
        // text.
        graphics.fillGradient(x, y, x + width, y + height, 0xFF2A2418, 0xFF1A1A1A);
        if (initial != null && !initial.isBlank()) {
            String letter = initial.substring(0, 1).toUpperCase();
            graphics.centeredText(font, letter, x + width / 2, y + (height - 8) / 2, 0xFFE67E22);
        }
    }

    /**
     * A texture id means ready; inFlight marks a running download; hasFailed marks a dead URL.
     * Width and height are known only for ready entries.
     */
    private record AvatarEntry(Identifier textureId, int width, int height, boolean inFlight, boolean hasFailed) {
        static AvatarEntry pending() {
            return new AvatarEntry(null, 0, 0, true, false);
        }

        static AvatarEntry failedEntry() {
            return new AvatarEntry(null, 0, 0, false, true);
        }

        static AvatarEntry ready(Identifier textureId, int width, int height) {
            return new AvatarEntry(textureId, width, height, false, false);
        }

        boolean isReady() {
            return textureId != null;
        }

        boolean isPending() {
            return inFlight;
        }
    }
}
