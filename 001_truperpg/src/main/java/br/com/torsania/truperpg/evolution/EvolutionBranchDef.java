/*
 * Describes one evolution branch: its text, effect, bonus per tier, base cost and layout.
 */
package br.com.torsania.truperpg.evolution;

public record EvolutionBranchDef(
        String id,
        String label,
        String description,
        EvolutionEffect effect,
        TrupeEvolutionBonusType bonusType,
        float amountPerTier,
        int baseCost,
        int tier1X,
        int tier1Y,
        int stepX,
        int stepY) {

    /**
     * Joins the branch id and tier with a colon, so tier 2 of branch gives branch:2.
     */
    public String nodeId(int tier) {
        return id + ":" + tier;
    }
}
