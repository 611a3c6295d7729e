/*
 * Holds the timing and caster name of the monarch domain cinematic in volatile wall-clock fields.
 * From these it derives the fade opacity and the ARGB colors used for the overlay's text and
 * vignette.
 */
package br.com.torsania.truperpg.client.playerclass;

public final class MonarchDomainCinematicClient {
    private static final int ACCENT_RGB = 0x00E67E22;
    private static final int TEXT_MUTED_RGB = 0x007A7A7A;

    private static volatile long endTimeMs = 0L;
    private static volatile long startTimeMs = 0L;
    private static volatile String casterName = "";

    private MonarchDomainCinematicClient() {
    }

    public static void play(String caster, int durationMs) {
        long now = System.currentTimeMillis();
        startTimeMs = now;
        // Durations under 800 ms are raised to 800, so a short or zero value still shows the
        // cinematic.
        endTimeMs = now + Math.max(800, durationMs);
        casterName = caster == null ? "" : caster.trim();
    }

    public static boolean active() {
        return System.currentTimeMillis() < endTimeMs;
    }

    /** Alpha global 0–1 com entrada rápida e saída suave. */
    public static float opacity() {
        if (!active()) {
            return 0.0F;
        }
        long now = System.currentTimeMillis();
        long elapsed = now - startTimeMs;
        long total = endTimeMs - startTimeMs;
        if (total <= 0L) {
            return 0.0F;
        }
        // Opacity is the lesser of a 350 ms fade-in and a 550 ms fade-out. For a 2000 ms run it is
        // 100/350 ≈ 0.29 at 100 ms, and 300/550 ≈ 0.55 with 300 ms left.
        float fadeIn = Math.min(1.0F, elapsed / 350.0F);
        float fadeOut = Math.min(1.0F, (endTimeMs - now) / 550.0F);
        return Math.min(fadeIn, fadeOut);
    }

    public static String casterName() {
        return casterName;
    }

    public static void clear() {
        endTimeMs = 0L;
        startTimeMs = 0L;
        casterName = "";
    }

    public static int titleColor(float alpha) {
        return withAlpha(0x00E8C547, alpha);
    }

    public static int accentColor(float alpha) {
        return withAlpha(ACCENT_RGB, alpha);
    }

    public static int subtitleColor(float alpha) {
        return withAlpha(TEXT_MUTED_RGB, alpha);
    }

    public static int vignetteColor(float alpha) {
        return withAlpha(0x00050208, alpha);
    }

    private static int withAlpha(int rgb, float alpha) {
        // Alpha is scaled to 0..255, rounded and clamped, then placed in the top byte above the
        // RGB; for example, alpha 0.5 gives 128.
        int a = Math.max(0, Math.min(255, Math.round(alpha * 255.0F)));
        return (a << 24) | (rgb & 0x00FFFFFF);
    }
}
