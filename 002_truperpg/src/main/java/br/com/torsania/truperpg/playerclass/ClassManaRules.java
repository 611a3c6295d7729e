package br.com.torsania.truperpg.playerclass;

/**
 * Regras da mana dedicada das classes.
 */
public final class ClassManaRules {

    public static final int BASE_MANA = 100;
    public static final int MANA_PER_LEVEL = 5;
    /** Regeneração base por segundo. */
    public static final int REGEN_PER_SECOND = 5;

    private ClassManaRules() {
    }

    /**
     * Levels below 1 count as 1. Example: level 1 gives 100 and level 11 gives 150.
     */
    public static int maxMana(int level) {
        int safeLevel = Math.max(1, level);
        return BASE_MANA + (safeLevel - 1) * MANA_PER_LEVEL;
    }

    public static int clamp(int value, int max) {
        return Math.max(0, Math.min(max, value));
    }

    /**
     * Regeneração efetiva por segundo com scaling por nível e intelligence.
     * Arredondado a inteiro, no mínimo 1.
     */
    public static int regenPerSecond(int level, double intelligence) {
        // Example: level 21 with intelligence 0.5 gives a bonus of 2 and a base of 7. Then 7 × 1.5
        // = 10.5, which rounds to 11. Negative intelligence counts as 0.
        int safeLevel = Math.max(1, level);
        int levelBonus = (safeLevel - 1) / 10;
        double multiplier = 1.0 + Math.max(0.0, intelligence);
        int base = REGEN_PER_SECOND + levelBonus;
        return Math.max(1, (int) Math.round(base * multiplier));
    }

    /** Equivale a {@link #regenPerSecond(int, double)} no nível 1. */
    public static int regenPerTick(double intelligence) {
        return ClassManaRules.regenPerSecond(1, intelligence);
    }
}
