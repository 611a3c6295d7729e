/*
 * Describes a class ability and derives its cooldown, power and mana cost for a tier, with the
 * tier clamped to 1..4.
 */
package br.com.torsania.truperpg.playerclass;

public record ClassAbility(
        String id,
        String lineId,
        String name,
        String description,
        String iconItem,
        ClassAbilityKind kind,
        int baseCooldownTicks,
        float basePower,
        int baseManaCost,
        int requiredTier) {

    /**
     * Each tier above 1 cuts the cooldown by 12%, with a floor of 20 ticks: base 100 at tier 4
     * gives 100 × 0.64 = 64.
     */
    public int cooldownForTier(int tier) {
        int t = Math.max(1, Math.min(4, tier));
        double mult = 1.0 - (t - 1) * 0.12;
        return Math.max(20, (int) Math.round(baseCooldownTicks * mult));
    }

    /**
     * The multiplier runs from 1.0 at tier 1 to 1.45 at tier 4.
     */
    public float powerForTier(int tier) {
        int t = Math.max(1, Math.min(4, tier));
        return basePower * (0.85f + t * 0.15f);
    }

    /**
     * A positive base cost is fixed. Otherwise, cooldown 100 and power 4 at tier 1 give 25 + 10 =
     * 35, with a minimum of 10.
     */
    public int manaCostForTier(int tier) {
        if (baseManaCost > 0) {
            return baseManaCost;
        }
        int t = Math.max(1, Math.min(4, tier));
        return Math.max(10, Math.round(baseCooldownTicks / 4f + basePower * 2.5f - (t - 1) * 2f));
    }
}
