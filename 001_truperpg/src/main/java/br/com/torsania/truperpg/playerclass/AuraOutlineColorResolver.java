/*
 * Builds, once, a palette of the ChatFormatting entries that carry a color. Each aura color is
 * mapped to the palette entry with the smallest squared RGB distance. resolve returns one color
 * for solid auras, or two or three colors marked animated for gradients; callers step through them
 * by phase. signature gives a hash for detecting changed settings.
 */
package br.com.torsania.truperpg.playerclass;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.ChatFormatting;

/**
 * Converte cores RGB da aura no {@link ChatFormatting} mais próximo para o outline.
 * Cache por cor RGB evita recomputar a busca.
 */
public final class AuraOutlineColorResolver {
    /**
     * Kept in enum order; that order decides ties, because computeNearest replaces the best only
     * on a strictly smaller distance.
     */
    private static final ChatFormatting[] FORMAT_COLORS;
    /**
     * Alpha is stripped from the key, so only the 24-bit RGB value matters, and the cache grows
     * with each distinct color seen.
     */
    private static final Map<Integer, ChatFormatting> NEAREST_CACHE = new ConcurrentHashMap<>();

    static {
        // Counts first and fills second, so the array is sized exactly.
        int count = 0;
        ChatFormatting[] all = ChatFormatting.values();
        for (ChatFormatting formatting : all) {
            if (formatting.getColor() != null) {
                count++;
            }
        }
        FORMAT_COLORS = new ChatFormatting[count];
        int i = 0;
        for (ChatFormatting formatting : all) {
            if (formatting.getColor() != null) {
                FORMAT_COLORS[i++] = formatting;
            }
        }
    }

    private AuraOutlineColorResolver() {
    }

    public record ResolvedOutline(ChatFormatting[] colors, boolean animated) {
        /**
         * floorMod keeps negative phases in range: phase -1 with three colors picks index 2.
         */
        public ChatFormatting colorAtPhase(int phase) {
            if (colors == null || colors.length == 0) {
                return ChatFormatting.LIGHT_PURPLE;
            }
            return colors[Math.floorMod(phase, colors.length)];
        }
    }

    public static ResolvedOutline resolve(AuraCustomization custom) {
        if (custom == null) {
            return new ResolvedOutline(new ChatFormatting[]{ChatFormatting.LIGHT_PURPLE}, false);
        }
        // Solid colors, and gradients with fewer than two stops, give one color with no animation.
        if (!custom.usesGradient()) {
            return new ResolvedOutline(new ChatFormatting[]{nearest(custom.colorArgb())}, false);
        }
        // This is 2 or 3 here, so index 1 always exists and index 2 only for three stops.
        int stops = custom.activeGradientStops();
        ChatFormatting[] colors = new ChatFormatting[stops];
        colors[0] = nearest(custom.colorArgb());
        colors[1] = nearest(custom.color2Argb());
        if (stops >= 3) {
            colors[2] = nearest(custom.color3Argb());
        }
        return new ResolvedOutline(colors, true);
    }

    /**
     * Hashes the serialized settings and folds in the outline flag. Equal settings always give
     * equal values, but different settings can collide because it is a String hash. Null gives 0.
     */
    public static int signature(AuraCustomization custom) {
        if (custom == null) return 0;
        int hash = custom.toJsonString().hashCode();
        hash = 31 * hash + (custom.outlineEnabled() ? 1 : 0);
        return hash;
    }

    private static ChatFormatting nearest(int argb) {
        int key = argb & 0xFFFFFF;
        return NEAREST_CACHE.computeIfAbsent(key, AuraOutlineColorResolver::computeNearest);
    }

    private static ChatFormatting computeNearest(int rgb) {
        int r = (rgb >> 16) & 0xFF;
        int g = (rgb >> 8) & 0xFF;
        int b = rgb & 0xFF;
        // LIGHT_PURPLE is returned only if the palette is empty.
        ChatFormatting best = ChatFormatting.LIGHT_PURPLE;
        long bestDistance = Long.MAX_VALUE;
        for (ChatFormatting formatting : FORMAT_COLORS) {
            Integer color = formatting.getColor();
            if (color == null) continue;
            int fr = (color >> 16) & 0xFF;
            int fg = (color >> 8) & 0xFF;
            int fb = color & 0xFF;
            long distance = colorDistance(r, g, b, fr, fg, fb);
            if (distance < bestDistance) {
                bestDistance = distance;
                best = formatting;
            }
        }
        return best;
    }

    /**
     * Squared Euclidean distance with no square root, which keeps the ordering; (10, 20, 30)
     * against (0, 0, 0) gives 100 + 400 + 900 = 1400.
     */
    private static long colorDistance(int r1, int g1, int b1, int r2, int g2, int b2) {
        int dr = r1 - r2;
        int dg = g1 - g2;
        int db = b1 - b2;
        return (long) dr * dr + (long) dg * dg + (long) db * db;
    }
}
