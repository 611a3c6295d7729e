package br.com.torsania.truperpg.moblevel;

public final class MobLevelConstants {
    /** +2.5% HP and attack damage per level (multiplicative, attribute layer). */
    public static final double BUFF_PER_LEVEL = 0.025;
    /** +0.35 flat armor per level from level 1 onward. */
    public static final double ARMOR_PER_LEVEL = 0.35;

    /** @deprecated Vanilla mob speed is no longer forced. */
    @Deprecated
    public static final int SPEED_TIER_LEVELS = 5;
    /** @deprecated Vanilla mob speed is no longer forced. */
    @Deprecated
    public static final double SPEED_BONUS_PER_TIER = 0.05;
    /** @deprecated Vanilla mob speed is no longer forced. */
    @Deprecated
    public static final double MAX_SPEED_BONUS = 0.35;

    /** Mobs gain extra knockback from this level. */
    public static final int KNOCKBACK_MIN_LEVEL = 12;
    public static final double KNOCKBACK_BASE = 0.2;
    public static final double KNOCKBACK_PER_LEVEL = 0.025;

    /** Mobs gain extra melee attack speed from this level. */
    public static final int ATTACK_SPEED_MIN_LEVEL = 14;
    public static final double ATTACK_SPEED_PER_LEVEL = 0.02;

    public static final int FOLLOW_RANGE_MIN_LEVEL = 15;
    public static final double FOLLOW_RANGE_BASE = 1.5;
    public static final double FOLLOW_RANGE_PER_LEVEL = 0.2;

    /** Skeleton-family mobs from this level fire armor-piercing arrows. */
    public static final int SKELETON_PIERCE_MIN_LEVEL = 18;
    /** Fraction of armor ignored on player hits from pierce arrows. */
    public static final float SKELETON_ARMOR_PIERCE_FRACTION = 0.2f;

    /** Chance when a new mob spawns to inherit buff traits from a random donor. */
    public static final float BUFF_VARIANT_SPAWN_CHANCE = 0.04f;
    /** Minimum level used for donor traits. */
    public static final int BUFF_VARIANT_MIN_TRAIT_LEVEL = 3;
    /** Extra HP/damage for buff variants on top of the normal level scaling. */
    public static final double BUFF_VARIANT_STAT_BONUS = 0.025;

    /** How often in-memory mob levels are flushed to SQLite (ticks). */
    public static final int SQLITE_FLUSH_INTERVAL_TICKS = 200;

    private MobLevelConstants() {}

    /**
     * Negatives become 0. There is no upper cap.
     */
    public static int sanitizeLevel(int level) {
        return Math.max(0, level);
    }

    /**
     * Currently the same as sanitizeLevel. All scaling goes through here.
     */
    public static int effectiveLevel(int level) {
        return sanitizeLevel(level);
    }

    /** @deprecated Level is unbounded; same as {@link #sanitizeLevel(int)}. */
    @Deprecated
    public static int clampLevel(int level) {
        return sanitizeLevel(level);
    }

    /** Linear bonus multiplier: level 1 = +2.5%, level 49 = +122.5%. */
    public static double scaledStatBonus(int level) {
        int effective = effectiveLevel(level);
        if (effective <= 0) {
            return 0.0;
        }
        return effective * BUFF_PER_LEVEL;
    }

    /**
     * Level 20 gives 1.5.
     */
    public static double statMultiplier(int level) {
        return 1.0 + scaledStatBonus(level);
    }

    /** Flat armor from level 1: level 1 = +0.35, level 49 = +17.15. */
    public static double armorBonus(int level) {
        // Level 10 gives +3.5 flat armor.
        int effective = effectiveLevel(level);
        if (effective <= 0) {
            return 0.0;
        }
        return effective * ARMOR_PER_LEVEL;
    }

    /**
     * Same per-level rate as scaledStatBonus. Level 3 gives 0.075.
     */
    public static double scaledBuffVariantBonus(int level) {
        int effective = effectiveLevel(level);
        if (effective <= 0) {
            return 0.0;
        }
        return effective * BUFF_PER_LEVEL;
    }
}
