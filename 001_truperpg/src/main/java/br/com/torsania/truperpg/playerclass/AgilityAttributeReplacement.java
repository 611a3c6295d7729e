/*
 * Turns agility into a dodge-chance attribute modifier in place of movement speed. Mobility
 * attribute ids are remapped to the dodge attribute, and agility totals are scaled into a flat
 * dodge amount. That amount is applied as a transient modifier keyed by id. Every apply clears the
 * id first, so repeated calls replace the value instead of stacking. Old movement-speed modifiers
 * in the truperpg namespace can also be stripped.
 */
package br.com.torsania.truperpg.playerclass;

import net.minecraft.core.Holder;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;

public final class AgilityAttributeReplacement {
    /**
     * Resolved through ModAttributeBridge at use; if it does not resolve, clear removes nothing.
     */
    public static final String DODGE_ATTRIBUTE = "apothic_attributes:dodge_chance";

    private AgilityAttributeReplacement() {}

    /**
     * Trimmed, case-insensitive match against four fixed ids; null or blank is false.
     */
    public static boolean isMobilityAttribute(String raw) {
        if (raw == null || raw.isBlank()) {
            return false;
        }
        return switch (raw.trim().toLowerCase()) {
            case "minecraft:movement_speed",
                 "generic.movement_speed",
                 "puffish_attributes:sprinting_speed",
                 "truperpg:evolution_sprinting_speed" -> true;
            default -> false;
        };
    }

    /**
     * Non-mobility ids pass through unchanged.
     */
    public static String remapPowerAttribute(String raw) {
        return isMobilityAttribute(raw) ? DODGE_ATTRIBUTE : raw;
    }

    public static void applyClassBonus(ServerPlayer player, Identifier modifierId, double agilityPoints) {
        // One percent per point: 15 agility points give 0.15.
        applyDodge(player, modifierId, agilityPoints * 0.01D);
    }

    public static void applyRpgTotal(ServerPlayer player, Identifier modifierId, double agilityTotal) {
        // 0.20 per point of the RPG total: a total of 3 gives 0.6.
        applyDodge(player, modifierId, agilityTotal * 0.20D);
    }

    public static void applyDodge(ServerPlayer player, Identifier modifierId, double dodgeAmount) {
        if (player == null || modifierId == null) {
            return;
        }
        // Clearing first keeps one modifier per id; an amount below 0.0001, including zero or
        // negative, leaves none.
        clear(player, modifierId);
        if (dodgeAmount < 0.0001D) {
            return;
        }
        ModAttributeBridge.applyTransientModifier(
            player,
            DODGE_ATTRIBUTE,
            modifierId,
            dodgeAmount,
            AttributeModifier.Operation.ADD_VALUE
        );
    }

    public static void clear(ServerPlayer player, Identifier modifierId) {
        if (player == null || modifierId == null) {
            return;
        }
        Holder<Attribute> attribute = ModAttributeBridge.resolveHolder(DODGE_ATTRIBUTE);
        if (attribute == null) {
            return;
        }
        AttributeInstance instance = player.getAttribute(attribute);
        if (instance != null) {
            instance.removeModifier(modifierId);
        }
    }

    public static void stripLegacyMovementSpeed(ServerPlayer player) {
        if (player == null) {
            return;
        }
        AttributeInstance instance = player.getAttribute(Attributes.MOVEMENT_SPEED);
        if (instance == null) {
            return;
        }
        // Every movement-speed modifier whose id namespace is "truperpg" is removed, whatever its
        // path.
        for (AttributeModifier modifier : instance.getModifiers()) {
            Identifier id = modifier.id();
            if (id != null && id.getNamespace().equals("truperpg")) {
                instance.removeModifier(id);
            }
        }
    }
}
