/*
 * Holds the phone's colour theme and wallpaper URL as one immutable snapshot in a volatile static.
 * applyJson replaces the snapshot whole, so readers through get always see a complete set. It
 * falls back to the defaults on blank input, on a missing or false ok flag, or on any parse error,
 * and it prefetches the resolved wallpaper. applyWallpaperBytes registers image bytes under a URL
 * and prefetches that URL instead if registration throws.
 */
package br.com.torsania.truperpg.client.phone;

import br.com.torsania.truperpg.TrupeRpg;
import br.com.torsania.truperpg.client.screen.SiteAvatarCache;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public final class PhoneSettingsClient {
    private static volatile PhoneThemeSnapshot current = PhoneThemeSnapshot.defaults();

    private PhoneSettingsClient() {
    }

    public static PhoneThemeSnapshot get() {
        return current;
    }

    public static void applyJson(String json) {
        if (json == null || json.isBlank()) {
            current = PhoneThemeSnapshot.defaults();
            return;
        }

        try {
            JsonObject root = JsonParser.parseString(json).getAsJsonObject();
            if (!root.has("ok") || !root.get("ok").getAsBoolean()) {
                current = PhoneThemeSnapshot.defaults();
                return;
            }

            // A missing theme defaults to dark. A theme_colors that is absent or not an object
            // becomes an empty object, so every colour takes its fallback.
            String theme = root.has("theme") ? root.get("theme").getAsString() : "dark";
            JsonObject colors = root.has("theme_colors") && root.get("theme_colors").isJsonObject()
                ? root.getAsJsonObject("theme_colors")
                : new JsonObject();

            current = new PhoneThemeSnapshot(
                theme,
                resolveWallpaperUrl(root),
                readColor(colors, "background_top", 0xFF1B1B33),
                readColor(colors, "background_bottom", 0xFF0F0F1A),
                readColor(colors, "accent", 0xFF0A84FF),
                readColor(colors, "text", 0xFFF5F5F7),
                readColor(colors, "status", 0xFFF2F2F7),
                readDockColor(colors, "dock", 0x1FFFFFFF)
            );

            // The prefetch runs after the new snapshot is published. If it throws, the catch below
            // replaces that snapshot with the defaults.
            String wallpaperUrl = current.wallpaperUrl();
            if (wallpaperUrl != null && !wallpaperUrl.isBlank()) {
                SiteAvatarCache.prefetch(wallpaperUrl);
            }
        } catch (Exception e) {
            TrupeRpg.LOGGER.debug("Falha ao aplicar configuracoes do celular", e);
            current = PhoneThemeSnapshot.defaults();
        }
    }

    public static void applyWallpaperBytes(String wallpaperUrl, byte[] data) {
        // A null or blank URL, or null or empty data, is ignored, and the cache is left untouched.
        if (wallpaperUrl == null || wallpaperUrl.isBlank() || data == null || data.length == 0) {
            return;
        }

        try {
            SiteAvatarCache.registerFromBytes(wallpaperUrl, data);
        } catch (Exception e) {
            TrupeRpg.LOGGER.warn("Falha ao registrar wallpaper do celular, tentando URL remota.", e);
            SiteAvatarCache.prefetch(wallpaperUrl);
        }
    }

    /**
     * Tries three sources in order. An absolute wallpaper is used as is. A relative one is joined
     * to site_url with exactly one slash between them. Otherwise wallpaper_url is returned, or
     * null if that is absent. For example, site 'base/' with wallpaper 'img/w.png' gives
     * 'base/img/w.png'.
     */
    private static String resolveWallpaperUrl(JsonObject root) {
        String siteUrl = null;
        if (root.has("site_url") && !root.get("site_url").isJsonNull()) {
            siteUrl = root.get("site_url").getAsString();
        }

        String relative = null;
        if (root.has("wallpaper") && !root.get("wallpaper").isJsonNull()) {
            relative = root.get("wallpaper").getAsString();
        }

        if (relative != null && !relative.isBlank()) {
            if (relative.startsWith("http://") || relative.startsWith("https://")) {
                return relative;
            }

            // A relative wallpaper with no site_url falls through to wallpaper_url.
            if (siteUrl != null && !siteUrl.isBlank()) {
                String base = siteUrl.endsWith("/") ? siteUrl.substring(0, siteUrl.length() - 1) : siteUrl;
                return base + (relative.startsWith("/") ? relative : "/" + relative);
            }
        }

        if (root.has("wallpaper_url") && !root.get("wallpaper_url").isJsonNull()) {
            return root.get("wallpaper_url").getAsString();
        }

        return null;
    }

    /**
     * An object or array value makes getAsString throw. applyJson catches that and falls back to
     * the full default theme.
     */
    private static int readColor(JsonObject colors, String key, int fallback) {
        if (colors.has(key) && !colors.get(key).isJsonNull()) {
            return parseColor(colors.get(key).getAsString(), fallback);
        }
        return fallback;
    }

    private static int readDockColor(JsonObject colors, String key, int fallback) {
        if (colors.has(key) && !colors.get(key).isJsonNull()) {
            return parseColor(colors.get(key).getAsString(), fallback);
        }
        return fallback;
    }

    // Accepts rgba(r, g, b, a), #RRGGBB and #AARRGGBB.
    static int parseColor(String value, int fallback) {
        if (value == null || value.isBlank()) {
            return fallback;
        }

        String raw = value.trim();
        if (raw.startsWith("rgba(") && raw.endsWith(")")) {
            String[] parts = raw.substring(5, raw.length() - 1).split(",");
            // An rgba string with fewer than four parts drops to the hex path, which returns the
            // fallback because 'r' is not a hex digit.
            if (parts.length >= 4) {
                int r = clamp255(parts[0].trim());
                int g = clamp255(parts[1].trim());
                int b = clamp255(parts[2].trim());
                // Alpha is a 0–1 fraction, clamped and scaled to 0–255. For example, rgba(255, 0,
                // 0, 0.5) gives alpha 128 and so 0x80FF0000. A non-numeric part throws out of this
                // method, because the try below does not cover it.
                float a = Float.parseFloat(parts[3].trim());
                int alpha = Math.round(Math.max(0f, Math.min(1f, a)) * 255f);
                return (alpha << 24) | (r << 16) | (g << 8) | b;
            }
        }

        if (raw.startsWith("#")) {
            raw = raw.substring(1);
        }

        try {
            if (raw.length() == 6) {
                int rgb = Integer.parseInt(raw, 16);
                return 0xFF000000 | rgb;
            }
            if (raw.length() == 8) {
                // Parsing as a long accepts values above 0x7FFFFFFF, and the cast keeps the low 32
                // bits, so CC112233 becomes 0xCC112233.
                return (int) Long.parseLong(raw, 16);
            }
        } catch (NumberFormatException ignored) {
            return fallback;
        }

        return fallback;
    }

    private static int clamp255(String value) {
        // Rounds, then clamps, so '300' becomes 255 and '-4' becomes 0.
        return Math.max(0, Math.min(255, Math.round(Float.parseFloat(value))));
    }

    public record PhoneThemeSnapshot(
        String themeId,
        String wallpaperUrl,
        int backgroundTop,
        int backgroundBottom,
        int accent,
        int text,
        int status,
        int dock
    ) {
        /**
         * These values match the fallbacks passed in applyJson, so keep the two in step when
         * changing either.
         */
        static PhoneThemeSnapshot defaults() {
            return new PhoneThemeSnapshot(
                "dark",
                null,
                0xFF1B1B33,
                0xFF0F0F1A,
                0xFF0A84FF,
                0xFFF5F5F7,
                0xFFF2F2F7,
                0x1FFFFFFF
            );
        }
    }
}
