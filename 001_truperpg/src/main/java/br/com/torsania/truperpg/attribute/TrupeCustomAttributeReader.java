/*
 * Reads the current value of a custom attribute on a player. It returns 0 for a null player or
 * type, an unregistered holder, or a player without the attribute.
 */
package br.com.torsania.truperpg.attribute;

import net.minecraft.core.Holder;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;

public final class TrupeCustomAttributeReader {
    private TrupeCustomAttributeReader() {
    }

    public static double value(ServerPlayer player, TrupeCustomAttributeType type) {
        if (player == null || type == null) {
            return 0.0D;
        }

        Holder<Attribute> attribute = TrupeCustomAttributes.holder(type);
        if (attribute == null) {
            return 0.0D;
        }

        AttributeInstance instance = player.getAttribute(attribute);
        if (instance == null) {
            return 0.0D;
        }

        // getValue is the base value plus all modifiers, clamped by the RangedAttribute to the
        // type's min and max. For example, STRIKE_SELF_DAMAGE never reads above 10000.
        return instance.getValue();
    }

    public static float valueF(ServerPlayer player, TrupeCustomAttributeType type) {
        return (float) value(player, type);
    }
}
