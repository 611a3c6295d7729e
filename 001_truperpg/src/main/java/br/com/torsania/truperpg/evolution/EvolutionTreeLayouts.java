/*
 * Static tables of evolution branches per tool kind. attributeBranches lists each bonus type with
 * its per-tier amount and base cost, and legacyBranches holds the older effect-based branches.
 * Each attribute branch takes its bonus type's path as its branch id, and the tiers of a branch
 * are addressed elsewhere as "branchId:tier". Within one kind each bonus type appears at most
 * once, so the branch ids of a kind depend only on those paths being distinct.
 */
package br.com.torsania.truperpg.evolution;

import br.com.torsania.truperpg.toollevel.ToolLevelKind;

import java.util.List;

/**
 * Árvores escalonáveis: um ramo por atributo.
 */
public final class EvolutionTreeLayouts {
    private EvolutionTreeLayouts() {
    }

    /** Um ramo de progressão por atributo (vários níveis em cadeia). */
    public record AttributeBranch(TrupeEvolutionBonusType bonusType, float amountPerTier, int baseCost) {
        /**
         * The branch id is bonusType.path(), so one bonus type keeps the same id across kinds, for
         * example EXPERIENCE in MINING, COMBAT and HYBRID.
         */
        public String branchId() {
            return bonusType.path();
        }

        public String label() {
            return bonusType.label();
        }

        /**
         * Formats one tier's amount with the type's default operation and appends " por nivel.". A
         * blank format still leaves that suffix.
         */
        public String description() {
            return ExternalAttributeDefinitions.formatBonus(bonusType, amountPerTier, bonusType.defaultOperation())
                    + " por nivel.";
        }
    }

    /**
     * Legacy branches carry their own id, label and description text instead of deriving them from
     * a bonus type.
     */
    public record LegacyBranch(String id, String label, String description, EvolutionEffect effect, float amountPerTier, int baseCost) {
    }

    /**
     * A null kind gives an empty list. The switch has no default, so a new ToolLevelKind constant
     * needs a case here before it compiles. Amounts are raw per-tier values passed to formatBonus,
     * for example FORTUNE at 1.0 against MINING_SPEED at 0.03, and every branch listed here has
     * base cost 1.
     */
    public static List<AttributeBranch> attributeBranches(ToolLevelKind kind) {
        if (kind == null) {
            return List.of();
        }
        return switch (kind) {
            case MINING -> List.of(
                    branch(TrupeEvolutionBonusType.MINING_SPEED, 0.03f, 1),
                    branch(TrupeEvolutionBonusType.PICKAXE_SPEED, 0.03f, 1),
                    branch(TrupeEvolutionBonusType.BREAKING_SPEED, 0.02f, 1),
                    branch(TrupeEvolutionBonusType.AXE_SPEED, 0.02f, 1),
                    branch(TrupeEvolutionBonusType.SHOVEL_SPEED, 0.02f, 1),
                    branch(TrupeEvolutionBonusType.FORTUNE, 1.0f, 1),
                    branch(TrupeEvolutionBonusType.EXPERIENCE, 0.08f, 1)
            );
            // COMBAT has the most branches, 13, against 7 for MINING and 10 each for ARMOR and
            // HYBRID.
            case COMBAT -> List.of(
                    branch(TrupeEvolutionBonusType.CRIT_CHANCE, 0.02f, 1),
                    branch(TrupeEvolutionBonusType.CRIT_DAMAGE, 0.06f, 1),
                    branch(TrupeEvolutionBonusType.MELEE_DAMAGE, 0.05f, 1),
                    branch(TrupeEvolutionBonusType.SWORD_DAMAGE, 0.05f, 1),
                    branch(TrupeEvolutionBonusType.FIRE_DAMAGE, 0.04f, 1),
                    branch(TrupeEvolutionBonusType.ARMOR_PIERCE, 0.35f, 1),
                    branch(TrupeEvolutionBonusType.PROT_PIERCE, 0.25f, 1),
                    branch(TrupeEvolutionBonusType.ARMOR_SHRED, 0.03f, 1),
                    branch(TrupeEvolutionBonusType.KNOCKBACK, 0.10f, 1),
                    branch(TrupeEvolutionBonusType.LIFE_STEAL, 0.05f, 1),
                    branch(TrupeEvolutionBonusType.ATTACK_SPEED, 0.05f, 1),
                    branch(TrupeEvolutionBonusType.SPRINTING_SPEED, 0.02f, 1),
                    branch(TrupeEvolutionBonusType.EXPERIENCE, 0.06f, 1)
            );
            // ARMOR branches mostly give 0.01 per tier, while MAX_HEALTH gives 1.0 per tier.
            case ARMOR -> List.of(
                    branch(TrupeEvolutionBonusType.RESISTANCE, 0.01f, 1),
                    branch(TrupeEvolutionBonusType.MELEE_RESISTANCE, 0.01f, 1),
                    branch(TrupeEvolutionBonusType.MAGIC_RESISTANCE, 0.01f, 1),
                    branch(TrupeEvolutionBonusType.RANGED_RESISTANCE, 0.01f, 1),
                    branch(TrupeEvolutionBonusType.DODGE_CHANCE, 0.01f, 1),
                    branch(TrupeEvolutionBonusType.NATURAL_REGENERATION, 0.04f, 1),
                    branch(TrupeEvolutionBonusType.MAX_HEALTH, 1.0f, 1),
                    branch(TrupeEvolutionBonusType.HEALING_RECEIVED, 0.04f, 1),
                    branch(TrupeEvolutionBonusType.HEALING, 0.03f, 1),
                    branch(TrupeEvolutionBonusType.DAMAGE_REFLECTION, 0.05f, 1)
            );
            // HYBRID reuses mining, combat and armor bonuses at equal or lower per-tier amounts,
            // for example SWORD_DAMAGE at 0.04 against 0.05 in COMBAT and CRIT_CHANCE at 0.015
            // against 0.02.
            case HYBRID -> List.of(
                    branch(TrupeEvolutionBonusType.MINING_SPEED, 0.03f, 1),
                    branch(TrupeEvolutionBonusType.PICKAXE_SPEED, 0.02f, 1),
                    branch(TrupeEvolutionBonusType.FORTUNE, 1.0f, 1),
                    branch(TrupeEvolutionBonusType.MELEE_DAMAGE, 0.04f, 1),
                    branch(TrupeEvolutionBonusType.SWORD_DAMAGE, 0.04f, 1),
                    branch(TrupeEvolutionBonusType.CRIT_CHANCE, 0.015f, 1),
                    branch(TrupeEvolutionBonusType.LIFE_STEAL, 0.04f, 1),
                    branch(TrupeEvolutionBonusType.KNOCKBACK, 0.08f, 1),
                    branch(TrupeEvolutionBonusType.EXPERIENCE, 0.05f, 1),
                    branch(TrupeEvolutionBonusType.RESISTANCE, 0.01f, 1)
            );
        };
    }

    /**
     * Only MINING has a legacy branch: a durability branch with amount 1.0 and base cost 1. A null
     * kind and every other kind get an empty list.
     */
    public static List<LegacyBranch> legacyBranches(ToolLevelKind kind) {
        if (kind == ToolLevelKind.MINING) {
            return List.of(
                    new LegacyBranch("durability", "Durabilidade", "+10% chance de nao consumir durabilidade por nivel.", EvolutionEffect.DURABILITY, 1.0f, 1)
            );
        }
        return List.of();
    }

    private static AttributeBranch branch(TrupeEvolutionBonusType type, float amountPerTier, int baseCost) {
        return new AttributeBranch(type, amountPerTier, baseCost);
    }
}
