/*
 * Derives a minion's range, work interval and next-upgrade cost from its level. statsForLevel
 * feeds the level through a bonus curve that rises fast and then levels off. nextLevelRequirements
 * adds coin and action costs to the target level's stats, and canUpgrade checks only the action
 * count.
 */
package br.com.torsania.truperpg.minions;

public final class MinionUpgradeLevels {
    public static final int MIN_LEVEL = 0;

    public static final double BASE_RANGE = 3.0D;
    public static final double BASE_SPEED_TICKS = 200.0D;

    public static final double RANGE_MAX_BONUS_PERCENT = 220.0D;
    public static final double RANGE_LEVEL_FACTOR = 0.028D;
    public static final double SPEED_MAX_BONUS_PERCENT = 50.0D;
    public static final double SPEED_LEVEL_FACTOR = 0.020D;

    public static final double ACTION_GROWTH = 1.13D;
    public static final double COST_GROWTH = 1.19D;

    public static final int BASE_ACTIONS_REQUIRED = 25;
    public static final long BASE_COIN_COST = 500L;

    public static final int MIN_SPEED_TICKS = 80;
    public static final int MAX_RANGE = 16;

    /**
     * Records built by statsForLevel carry zero cost and zero actions; only nextLevelRequirements
     * fills those fields.
     */
    public record LevelStats(
            int range,
            int speedTicks,
            long coinCost,
            int requiredActions,
            double rangeBonusPercent,
            double speedBonusPercent
    ) {
        public LevelStats(int range, int speedTicks, long coinCost, int requiredActions) {
            this(range, speedTicks, coinCost, requiredActions, 0.0D, 0.0D);
        }
    }

    private MinionUpgradeLevels() {
    }

    public static LevelStats statsForLevel(int level) {
        // A negative level counts as 0, which gives no bonus: range 3 and 200 ticks.
        int clamped = Math.max(MIN_LEVEL, level);

        double rangeBonus = diminishingBonusPercent(RANGE_MAX_BONUS_PERCENT, RANGE_LEVEL_FACTOR, clamped);
        double speedBonus = diminishingBonusPercent(SPEED_MAX_BONUS_PERCENT, SPEED_LEVEL_FACTOR, clamped);

        // The range bonus approaches 220%, so range approaches 3 × 3.2 = 9.6 and rounds to at most
        // 10. At level 10 the range bonus is 220 × (1 − e^−0.28) ≈ 53.7%, giving range round(4.61)
        // = 5. The speed bonus is 50 × (1 − e^−0.2) ≈ 9.06%, giving round(181.9) = 182 ticks.
        int range = clampInt((int) Math.round(BASE_RANGE * (1.0D + rangeBonus / 100.0D)), 1, MAX_RANGE);
        int speed = Math.max(MIN_SPEED_TICKS, (int) Math.round(BASE_SPEED_TICKS * (1.0D - speedBonus / 100.0D)));

        return new LevelStats(range, speed, 0L, 0, rangeBonus, speedBonus);
    }

    public static LevelStats nextLevelRequirements(int currentLevel) {
        int targetLevel = Math.max(MIN_LEVEL, currentLevel) + 1;
        LevelStats targetStats = statsForLevel(targetLevel);

        // Both values grow from the target level minus one. For example, current level 2 targets
        // 3: 500 × 1.19² ≈ 708 coins and 25 × 1.13² ≈ 32 actions.
        long coinCost = Math.round(BASE_COIN_COST * Math.pow(COST_GROWTH, targetLevel - 1));
        int requiredActions = (int) Math.round(BASE_ACTIONS_REQUIRED * Math.pow(ACTION_GROWTH, targetLevel - 1));

        if (targetLevel == 1) {
            coinCost = 0L;
            requiredActions = 10;
        }

        return new LevelStats(
                targetStats.range(),
                targetStats.speedTicks(),
                Math.max(0L, coinCost),
                Math.max(1, requiredActions),
                targetStats.rangeBonusPercent(),
                targetStats.speedBonusPercent()
        );
    }

    public static boolean canUpgrade(int level, int actions) {
        LevelStats next = nextLevelRequirements(level);
        return actions >= next.requiredActions();
    }

    /**
     * Fewer decimals as the value grows: 53.72 gives "53.7" and 9.06 gives "9.06". String.format
     * uses the default locale, so the separator may be a comma.
     */
    public static String formatPercent(double value) {
        if (value <= 0.0D) {
            return "0";
        }
        if (value >= 100.0D) {
            return String.format("%.0f", value);
        }
        if (value >= 10.0D) {
            return String.format("%.1f", value);
        }
        return String.format("%.2f", value);
    }

    static double diminishingBonusPercent(double maxBonusPercent, double levelFactor, int level) {
        if (level <= 0) {
            return 0.0D;
        }
        return maxBonusPercent * (1.0D - Math.exp(-levelFactor * level));
    }

    private static int clampInt(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }
}
