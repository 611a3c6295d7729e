/*
 * Turns the total vitality of the player's armor into a flat max-health bonus. Each apply replaces
 * the previous bonus and clear removes it; both then lower current health to the new maximum if
 * needed.
 */
package br.com.torsania.truperpg.toollevel;

import br.com.torsania.truperpg.combat.CombatSafety;

import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;

/**
 * Vitalidade de armadura: corações extras via modificador de MAX_HEALTH.
 */
public final class ArmorVitalityApplier {
    /**
     * A fixed id, so removal and addition always target the same single modifier.
     */
    private static final Identifier VITALITY_ID =
            Identifier.fromNamespaceAndPath("truperpg", "armor_vitality");
    /** 1 coração = 2 HP vanilla. */
    private static final double HP_PER_HEART = 2.0D;

    private ArmorVitalityApplier() {
    }

    public static void apply(ServerPlayer player) {
        if (player == null) {
            return;
        }

        // For example, a vitality of 3 gives 6.0 HP, or three extra hearts, before sanitizing.
        int vitality = ToolLevelService.totalArmorVitality(player);
        double bonus = CombatSafety.sanitizeAttributeBonus(vitality * HP_PER_HEART);
        AttributeInstance instance = player.getAttribute(Attributes.MAX_HEALTH);
        if (instance == null) {
            return;
        }

        // Removing first makes repeated calls replace the bonus rather than stack it.
        instance.removeModifier(VITALITY_ID);
        // A sanitized bonus of 0.0001 or less counts as zero and leaves no modifier. Health Boost
        // is removed only when a bonus is added.
        if (bonus > 0.0001D) {
            instance.addTransientModifier(new AttributeModifier(
                    VITALITY_ID,
                    bonus,
                    AttributeModifier.Operation.ADD_VALUE));
            // Remove o efeito Health Boost enquanto a vitalidade está ativa.
            player.removeEffect(MobEffects.HEALTH_BOOST);
        }

        // Needed after a removal or a smaller bonus; otherwise health could stay above the new
        // maximum.
        clampHealth(player);
    }

    public static void clear(ServerPlayer player) {
        if (player == null) {
            return;
        }

        AttributeInstance instance = player.getAttribute(Attributes.MAX_HEALTH);
        if (instance != null) {
            instance.removeModifier(VITALITY_ID);
        }
        clampHealth(player);
    }

    /**
     * Only lowers health and never heals.
     */
    private static void clampHealth(ServerPlayer player) {
        float maxHealth = player.getMaxHealth();
        if (player.getHealth() > maxHealth) {
            player.setHealth(maxHealth);
        }
    }
}
