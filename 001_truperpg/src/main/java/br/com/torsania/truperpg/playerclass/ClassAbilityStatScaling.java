/*
 * Turns a character's stat totals into the strength of class abilities. Each multiplier method
 * starts at 1.0, adds weighted stats and passes the sum through clamp, so the result lies between
 * 1.0 and 4.0. When totals is null, every method returns its neutral value: 1.0 for multipliers
 * and 0 for bonuses. The scaled methods multiply a base value by the matching multiplier, and the
 * three float ones pass the product through CombatSafety.sanitizeDamage. bonusAmplifier picks one
 * stat per ability kind and turns it into a small capped level through bonusFrom.
 */
package br.com.torsania.truperpg.playerclass;

import br.com.torsania.truperpg.combat.CombatSafety;
import br.com.torsania.truperpg.rpg.RpgCatalog;

/**
 * Converte atributos visíveis da ficha em poder real das habilidades.
 * Multiplicadores ficam sempre entre {@code MIN_MULTIPLIER} e {@code MAX_MULTIPLIER}.
 */
public final class ClassAbilityStatScaling {

    /**
     * The 1.0 floor means a zero or negative weighted stat sum never makes an ability weaker than
     * its base, because clamp lifts any such sum back to 1.0.
     */
    private static final float MIN_MULTIPLIER = 1.0f;
    private static final float MAX_MULTIPLIER = 4.0f;

    private ClassAbilityStatScaling() {}

    public static float physicalDamageMultiplier(RpgCatalog.Totals totals) {
        if (totals == null) return 1.0f;
        // Example: attackDamage 50 and attackSpeed 2 give 1 + 50×0.020 + 2×0.350 = 1 + 1.0 + 0.7 =
        // 2.7. That is inside the range, so clamp returns it unchanged.
        float multiplier = 1.0f
                + (float) (totals.attackDamage() * 0.020D
                + totals.attackSpeed() * 0.350D);
        return clamp(multiplier);
    }

    public static float magicDamageMultiplier(RpgCatalog.Totals totals) {
        if (totals == null) return 1.0f;
        float multiplier = 1.0f
                + (float) (totals.magicDamage() * 0.040D
                + totals.maxAbsorption() * 0.010D);
        return clamp(multiplier);
    }

    public static float healMultiplier(RpgCatalog.Totals totals) {
        if (totals == null) return 1.0f;
        float multiplier = 1.0f
                + (float) (totals.maxHp() * 0.004D
                + totals.maxAbsorption() * 0.025D);
        return clamp(multiplier);
    }

    public static float durationMultiplier(RpgCatalog.Totals totals) {
        if (totals == null) return 1.0f;
        // Example: maxAbsorption 100 and armor 200 give 1 + 1.5 + 2.0 = 4.5, which clamp cuts to
        // 4.0.
        float multiplier = 1.0f
                + (float) (totals.maxAbsorption() * 0.015D
                + totals.armor() * 0.010D);
        return clamp(multiplier);
    }

    public static float knockbackMultiplier(RpgCatalog.Totals totals) {
        if (totals == null) return 1.0f;
        float multiplier = 1.0f
                + (float) (totals.attackDamage() * 0.012D
                + totals.movementSpeed() * 8.0D);
        return clamp(multiplier);
    }

    public static float physicalRadiusMultiplier(RpgCatalog.Totals totals) {
        if (totals == null) return 1.0f;
        float multiplier = 1.0f + (float) (totals.attackDamage() * 0.006D);
        return clamp(multiplier);
    }

    public static float magicRadiusMultiplier(RpgCatalog.Totals totals) {
        if (totals == null) return 1.0f;
        float multiplier = 1.0f
                + (float) (totals.magicDamage() * 0.012D
                + totals.maxAbsorption() * 0.006D);
        return clamp(multiplier);
    }

    /** Compatibilidade: habilidades antigas ganham bônus por poder mágico. */
    @Deprecated
    public static float radiusMultiplier(RpgCatalog.Totals totals) {
        // Only delegates, so older callers get the magic-based radius and never the physical one.
        return magicRadiusMultiplier(totals);
    }

    public static float stepDistanceBonus(RpgCatalog.Totals totals) {
        if (totals == null) return 0.0f;
        // Unlike the multipliers, this flat bonus is not clamped. It grows without limit and goes
        // below zero if the weighted sum is negative.
        return (float) (totals.movementSpeed() * 12.0D + totals.attackSpeed() * 0.150D);
    }

    public static float summonDamageBonus(RpgCatalog.Totals totals) {
        if (totals == null) return 0.0f;
        return (float) (totals.magicDamage() * 0.120D);
    }

    public static int bonusAmplifier(RpgCatalog.Totals totals, ClassAbilityKind kind) {
        if (totals == null) return 0;
        return switch (kind) {
            // Example: attackDamage 45 gives floor(45 / 20) = 2, which equals the cap of 2.
            // attackDamage 19 gives 0.
            case STRENGTH_AURA, INSPIRE, SUMMON_SPARK -> bonusFrom(totals.attackDamage(), 20.0D, 2);
            case RESISTANCE_AURA, THORN_VOLLEY -> bonusFrom(totals.armor(), 15.0D, 2);
            // Attack speed and mining efficiency are added before division with a step of 1.0, so
            // any combined value of 1 or more reaches the cap of 1.
            case HASTE_BURST, GOLD_RUSH -> bonusFrom(totals.attackSpeed() + totals.miningEfficiency(), 1.0D, 1);
            case FIRE_BOLT, FROST_NOVA, LIGHTNING_STRIKE, ARCANE_ORB, INFERNAL_BURST,
                 POISON_CLOUD, WITHER_TOUCH, WEAKNESS_WAVE, BLOOD_MIST, ABYSS_RIFT,
                 LIFE_DRAIN, HOLY_SMITE -> bonusFrom(totals.magicDamage(), 8.0D, 2);
            case SUMMON_WOLF_LEGION, SUMMON_ZOMBIE_LEGION, SUMMON_PHANTOM_LEGION,
                 SUMMON_WITHER_LEGION -> bonusFrom(totals.magicDamage(), 10.0D, 1);
            // Ability kinds not listed get no amplifier bonus.
            default -> 0;
        };
    }

    public static float scaledPhysicalDamage(float base, RpgCatalog.Totals totals) {
        return CombatSafety.sanitizeDamage(base * physicalDamageMultiplier(totals));
    }

    public static float scaledMagicDamage(float base, RpgCatalog.Totals totals) {
        return CombatSafety.sanitizeDamage(base * magicDamageMultiplier(totals));
    }

    public static float scaledHeal(float base, RpgCatalog.Totals totals) {
        return CombatSafety.sanitizeDamage(base * healMultiplier(totals));
    }

    public static int scaledDuration(int baseTicks, RpgCatalog.Totals totals) {
        // The result is at least 20 ticks. Example: baseTicks 10 with multiplier 1.0 rounds to 10
        // and is raised to 20.
        return Math.max(20, Math.round(baseTicks * durationMultiplier(totals)));
    }

    private static int bonusFrom(double statValue, double perLevel, int maxBonus) {
        // A non-positive stat or step gives 0, so a zero step never reaches the division.
        if (statValue <= 0.0D || perLevel <= 0.0D) return 0;
        // Example: magicDamage 30 with a step of 8 gives floor(3.75) = 3, and the cap of 2 lowers
        // it to 2.
        return Math.min(maxBonus, (int) Math.floor(statValue / perLevel));
    }

    private static float clamp(float value) {
        return Math.max(MIN_MULTIPLIER, Math.min(MAX_MULTIPLIER, value));
    }
}
