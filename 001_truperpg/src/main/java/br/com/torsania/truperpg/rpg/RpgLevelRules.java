package br.com.torsania.truperpg.rpg;

/**
 * Regras puras de nível RPG.
 */
public final class RpgLevelRules {

    /**
     * Any configured max level of 0 or below means no cap.
     */
    public static final int UNLIMITED_LEVEL = 0;
    /** Limite de níveis ganhos numa única operação. */
    public static final int MAX_LEVEL_UPS_PER_OPERATION = 1_000;

    private RpgLevelRules() {
    }

    public static boolean isUnlimited(int maxLevel) {
        return maxLevel <= UNLIMITED_LEVEL;
    }

    public static boolean canAdvanceLevel(int currentLevel, int maxLevel) {
        return isUnlimited(maxLevel) || currentLevel < maxLevel;
    }

    /** Nível máximo efetivo (ilimitado = {@link Integer#MAX_VALUE}). */
    public static int resolveMaxLevel(int configuredMaxLevel) {
        return configuredMaxLevel <= UNLIMITED_LEVEL ? Integer.MAX_VALUE : configuredMaxLevel;
    }

    public static int capLevelsGained(int levelsGained) {
        if (levelsGained <= 0) {
            return 0;
        }
        return Math.min(levelsGained, MAX_LEVEL_UPS_PER_OPERATION);
    }

    public static int addUnspentPoints(int current, int pointsPerLevel, int levelsGained) {
        if (levelsGained <= 0 || pointsPerLevel <= 0) {
            return current;
        }
        // Computed in long and capped at Integer.MAX_VALUE, so large grants saturate instead of
        // wrapping negative.
        long total = (long) current + (long) pointsPerLevel * (long) levelsGained;
        if (total > Integer.MAX_VALUE) {
            return Integer.MAX_VALUE;
        }
        return (int) total;
    }

    /** Nível derivado unicamente do XP total (curva quadrática RPG). */
    public static int levelFromXp(long xp, int xpBase, int maxLevel) {
        // A non-positive base gives level 0. Every player starts at level 1 (the stored default and
        // what a reset writes, with 0 XP), so less XP than level 2 needs stays level 1.
        if (xpBase <= 0) {
            return 0;
        }
        int level = 1;
        while (canAdvanceLevel(level, maxLevel)) {
            int next = level + 1;
            // Stops if level + 1 overflows at Integer.MAX_VALUE.
            if (next <= level) {
                break;
            }
            if (xp < xpRequiredForLevel(next, xpBase)) {
                break;
            }
            level = next;
        }
        if (!isUnlimited(maxLevel) && level > maxLevel) {
            return maxLevel;
        }
        return level;
    }

    public static long xpRequiredForLevel(int level, int xpBase) {
        if (level <= 0 || xpBase <= 0) {
            return 0L;
        }
        // Level n needs xpBase * n * n total XP. With base 100, level 3 needs 900.
        return (long) xpBase * level * level;
    }
}
