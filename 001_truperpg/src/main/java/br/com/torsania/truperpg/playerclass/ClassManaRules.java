package br.com.torsania.truperpg.playerclass;

/** Regras do pool de mana da classe. */
public final class ClassManaRules {
    public static final int BASE_MANA = 100;
    public static final int MANA_PER_LEVEL = 5;
    public static final int REGEN_PER_TICK = 5;
    private ClassManaRules() {}

    /**
     * Levels below 1 count as 1. For example, level 1 gives 100 and level 11 gives 100 + 10 * 5 =
     * 150.
     */
    public static int maxMana(int level) {
        int safeLevel = Math.max(1, level);
        return BASE_MANA + (safeLevel - 1) * MANA_PER_LEVEL;
    }

    public static int clamp(int value, int max) {
        return Math.max(0, Math.min(max, value));
    }

    /** Quanto mais alta a Inteligencia, mais mana regenera por tick. */
    public static int regenPerTick(double intelligence) {
        // Negative intelligence counts as 0. For example, intelligence 0.5 gives round(5 * 1.5) =
        // 8, and the result is never below 1.
        double multiplier = 1.0D + Math.max(0.0D, intelligence);
        return Math.max(1, (int) Math.round(REGEN_PER_TICK * multiplier));
    }
}
