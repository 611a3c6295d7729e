/*
 * Reads a player's evolution bonus values from attributes and combines them into the multipliers
 * and ratios the gameplay handlers use. Each type except MAX_HEALTH maps to an attribute holder
 * from TrupeEvolutionAttributes, and that attribute's current value is returned. MAX_HEALTH
 * instead sums this mod's own modifiers. A missing player, type, holder or attribute instance
 * reads as 0.
 */
package br.com.torsania.truperpg.evolution;

import net.minecraft.core.Holder;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;

public final class EvolutionBonusReader {

    private EvolutionBonusReader() {}

    public static double value(Player player, TrupeEvolutionBonusType type) {
        if (player == null || type == null) {
            return 0.0;
        }
        if (type == TrupeEvolutionBonusType.MAX_HEALTH) {
            return evolutionMaxHealthBonus(player);
        }
        Holder<Attribute> attribute = TrupeEvolutionAttributes.holder(type);
        if (attribute == null) {
            return 0.0;
        }
        AttributeInstance instance = player.getAttribute(attribute);
        if (instance == null) {
            return 0.0;
        }
        // This is the attribute's full computed value, base plus all modifiers.
        return instance.getValue();
    }

    public static float valueF(Player player, TrupeEvolutionBonusType type) {
        return (float) value(player, type);
    }

    public static float miningSpeedMultiplier(Player player) {
        // With no bonuses this gives exactly 1.0, the neutral multiplier; the three speed bonuses
        // add together rather than multiply.
        return 1.0f
                + valueF(player, TrupeEvolutionBonusType.MINING_SPEED)
                + valueF(player, TrupeEvolutionBonusType.PICKAXE_SPEED)
                + valueF(player, TrupeEvolutionBonusType.BREAKING_SPEED);
    }

    public static float experienceMultiplier(ServerPlayer player) {
        return 1.0f + valueF(player, TrupeEvolutionBonusType.EXPERIENCE);
    }

    public static float fortuneBonus(ServerPlayer player) {
        return valueF(player, TrupeEvolutionBonusType.FORTUNE);
    }

    public static float lifeStealRatio(ServerPlayer player) {
        // Negative life steal is floored to 0.
        return Math.max(0f, valueF(player, TrupeEvolutionBonusType.LIFE_STEAL));
    }

    public static float outgoingResistanceReduction(ServerPlayer victim) {
        float total = valueF(victim, TrupeEvolutionBonusType.RESISTANCE)
                + valueF(victim, TrupeEvolutionBonusType.MELEE_RESISTANCE)
                + valueF(victim, TrupeEvolutionBonusType.MAGIC_RESISTANCE)
                + valueF(victim, TrupeEvolutionBonusType.RANGED_RESISTANCE);
        // The four resistances are added and clamped to 0..0.85; for example, 0.4 + 0.3 + 0.2 =
        // 0.9 reads as 0.85.
        return Math.min(0.85f, Math.max(0f, total));
    }

    private static double evolutionMaxHealthBonus(Player player) {
        // The max health value itself would include base health and other modifiers. So only flat
        // modifiers in the truperpg namespace whose path contains rpg_evolution or tool_evolution
        // are summed, and a negative total reads as 0.
        AttributeInstance instance = player.getAttribute(Attributes.MAX_HEALTH);
        if (instance == null) {
            return 0.0;
        }

        double bonus = 0.0;
        for (AttributeModifier modifier : instance.getModifiers()) {
            if (!"truperpg".equals(modifier.id().getNamespace())) {
                continue;
            }
            String path = modifier.id().getPath();
            if (!path.contains("rpg_evolution") && !path.contains("tool_evolution")) {
                continue;
            }
            if (modifier.operation() != AttributeModifier.Operation.ADD_VALUE) {
                continue;
            }
            bonus += modifier.amount();
        }
        return Math.max(0.0, bonus);
    }
}
