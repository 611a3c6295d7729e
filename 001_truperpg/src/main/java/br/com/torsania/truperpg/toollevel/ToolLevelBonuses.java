/*
 * Holds the bonus totals for one item's evolution tree: multiplier fields start at 1.0 and
 * additive fields start at 0. fromUnlockedNodes adds up the effect of each unlocked node that the
 * registry knows for the item kind. withDonorBonusPct then scales that result up by a percentage
 * without lowering any value.
 */
package br.com.torsania.truperpg.toollevel;

import br.com.torsania.truperpg.evolution.EvolutionNode;
import br.com.torsania.truperpg.evolution.EvolutionTreeRegistry;

import java.util.Collection;

public record ToolLevelBonuses(
        float speedMultiplier,
        int fortune,
        int looting,
        int sharpness,
        int protection,
        int regeneration,
        int durability,
        float experienceMultiplier,
        int knockback,
        float lifesteal,
        int thorns,
        int vitality) {
    /**
     * Neutral value, with multipliers at 1.0 and everything else at 0, shared by every caller.
     */
    private static final ToolLevelBonuses NONE =
            new ToolLevelBonuses(1.0F, 0, 0, 0, 0, 0, 0, 1.0F, 0, 0.0F, 0, 0);

    public static ToolLevelBonuses none() {
        return NONE;
    }

    public static ToolLevelBonuses forLevel(int level, ToolLevelKind kind) {
        if (level <= 0 || kind == null) {
            return NONE;
        }
        return NONE;
    }

    /**
     * Null arguments or an empty id collection give NONE.
     */
    public static ToolLevelBonuses fromUnlockedNodes(Collection<String> nodeIds, ToolLevelKind kind) {
        if (kind == null || nodeIds == null || nodeIds.isEmpty()) {
            return NONE;
        }

        float speed = 1.0F;
        int fortune = 0;
        int looting = 0;
        int sharpness = 0;
        int protection = 0;
        int regeneration = 0;
        int durability = 0;
        float experience = 1.0F;
        int knockback = 0;
        float lifesteal = 0.0F;
        int thorns = 0;
        int vitality = 0;

        for (String nodeId : nodeIds) {
            // Each id is migrated before lookup, and an id with no node for this kind is ignored.
            String migrated = EvolutionTreeRegistry.migrateNodeId(nodeId);
            EvolutionNode node = EvolutionTreeRegistry.node(kind, migrated);
            if (node == null) {
                continue;
            }

            // Integer effects round each node's amount on its own, so two nodes of 0.5 give
            // round(0.5) + round(0.5) = 2. Multiplier effects add raw amounts, so speed nodes of
            // 0.1 and 0.15 give 1.25.
            switch (node.effect()) {
                case SPEED -> speed += node.amount();
                case FORTUNE -> fortune += Math.round(node.amount());
                case LOOTING -> looting += Math.round(node.amount());
                case SHARPNESS -> sharpness += Math.round(node.amount());
                case PROTECTION -> protection += Math.round(node.amount());
                case REGENERATION -> regeneration += Math.round(node.amount());
                case DURABILITY -> durability += Math.round(node.amount());
                case EXPERIENCE -> experience += node.amount();
                case KNOCKBACK -> knockback += Math.round(node.amount());
                case LIFESTEAL -> lifesteal += node.amount();
                case THORNS -> thorns += Math.round(node.amount());
                case VITALITY -> vitality += Math.round(node.amount());
            }
        }

        return new ToolLevelBonuses(
                speed,
                fortune,
                looting,
                sharpness,
                protection,
                regeneration,
                durability,
                experience,
                knockback,
                lifesteal,
                thorns,
                vitality);
    }

    /** Bônus percentual de doador (ex.: 10 = +10%). */
    public ToolLevelBonuses withDonorBonusPct(int bonusPct) {
        // Zero or a negative percentage returns this instance unchanged.
        if (bonusPct <= 0) {
            return this;
        }

        // For example, 10 gives a factor of 1.1.
        float factor = 1.0F + (bonusPct / 100.0F);
        return new ToolLevelBonuses(
                scaleMultiplier(speedMultiplier, factor),
                scaleInt(fortune, factor),
                scaleInt(looting, factor),
                scaleInt(sharpness, factor),
                scaleInt(protection, factor),
                scaleInt(regeneration, factor),
                scaleInt(durability, factor),
                scaleMultiplier(experienceMultiplier, factor),
                scaleInt(knockback, factor),
                scaleFloat(lifesteal, factor),
                scaleInt(thorns, factor),
                scaleInt(vitality, factor));
    }

    /**
     * Values of zero or below become 0. Math.max keeps the result at least the original: with 10%,
     * fortune 1 stays 1 (round(1.1)) and fortune 5 becomes 6 (round(5.5)).
     */
    private static int scaleInt(int value, float factor) {
        if (value <= 0) {
            return 0;
        }
        return Math.max(value, Math.round(value * factor));
    }

    /**
     * Scaled directly, so a lifesteal of 0.2 at factor 1.1 becomes 0.22.
     */
    private static float scaleFloat(float value, float factor) {
        if (value <= 0.0F) {
            return 0.0F;
        }
        return value * factor;
    }

    /**
     * Only the part above 1.0 is scaled, so 1.2 at factor 1.1 becomes 1.22. Values at or below 1.0
     * are returned untouched.
     */
    private static float scaleMultiplier(float value, float factor) {
        if (value <= 1.0F) {
            return value;
        }
        return 1.0F + (value - 1.0F) * factor;
    }
}
