/*
 * Converts stored XP to a level on a quadratic curve: a level needs the configured base times the
 * level squared.
 */
package br.com.torsania.truperpg.toollevel;

public final class ToolLevelProgress {
    private ToolLevelProgress() {
    }

    public static int levelFromXp(long xp) {
        if (xp <= 0L) {
            return 0;
        }
        int level = 0;
        // The level + 1 > level check stops the loop at Integer.MAX_VALUE so it cannot overflow.
        // With a base of 100, xp 450 reaches level 2 (400) but not level 3 (900).
        while (xp >= xpRequiredForLevel(level + 1) && level + 1 > level) {
            level++;
        }
        return level;
    }

    public static long xpRequiredForLevel(int level) {
        if (level <= 0) {
            return 0L;
        }
        long base = ToolLevelConfig.xpBase();
        return base * (long) level * (long) level;
    }

    public static long xpAtLevelStart(int level) {
        return xpRequiredForLevel(level);
    }

    public static long xpAtNextLevel(int level) {
        return xpRequiredForLevel(level + 1);
    }

    public static float progressWithinLevel(long xp, int level) {
        long start = xpAtLevelStart(level);
        long end = xpAtNextLevel(level);
        // The span is at least 1, so the division never divides by zero. With a base of 100, level
        // 2 runs from 400 to 900, so xp 650 gives 0.5. Values outside that range are clamped to 0
        // or 1.
        long span = Math.max(1L, end - start);
        return Math.clamp((float) (xp - start) / (float) span, 0.0F, 1.0F);
    }
}
