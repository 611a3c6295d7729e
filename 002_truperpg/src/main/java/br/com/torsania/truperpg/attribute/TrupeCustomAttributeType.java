/*
 * Lists the custom player attributes. Each constant carries a path, a default value, a min and max
 * bound, a default modifier operation and an optional gameplay callback. The identifier and
 * translation key are both built from the path. applyGameplay runs the callback only when one is
 * set. STRIKE_SELF_DAMAGE and MANA_REGEN have none, so for them hasGameplayEffect is false and
 * applyGameplay does nothing.
 */
package br.com.torsania.truperpg.attribute;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;

public enum TrupeCustomAttributeType {
    /**
     * Arguments in order: path, default, min, max, operation, effect. For example, the radius
     * starts at 0 and is bounded to 0..64.
     */
    IMMOBILIZE_RADIUS(
            "immobilize_radius",
            0.0,
            0.0,
            64.0,
            AttributeModifier.Operation.ADD_VALUE,
            TrupeCustomAttributeEffects::immobilizeRadius),
    STRIKE_SELF_DAMAGE(
            "strike_self_damage",
            0.0,
            0.0,
            10000.0,
            AttributeModifier.Operation.ADD_VALUE,
            null),
    SOLAR_NOON_POWER(
            "solar_noon_power",
            0.0,
            0.0,
            1_000_000.0,
            AttributeModifier.Operation.ADD_VALUE,
            TrupeCustomAttributeEffects::solarNoonPower),
    /**
     * The only entry whose default (1.0) is not its minimum (0.1). The enum stores these bounds
     * but does no clamping itself.
     */
    MANA_REGEN(
            "mana_regen",
            1.0,
            0.1,
            10.0,
            AttributeModifier.Operation.ADD_VALUE,
            null);

    private final String path;
    private final double defaultValue;
    private final double min;
    private final double max;
    private final AttributeModifier.Operation defaultOperation;
    /**
     * Null when the attribute only carries a value and has no server-side effect.
     */
    private final TrupeCustomAttributeEffect effect;

    TrupeCustomAttributeType(
            String path,
            double defaultValue,
            double min,
            double max,
            AttributeModifier.Operation defaultOperation,
            TrupeCustomAttributeEffect effect) {
        this.path = path;
        this.defaultValue = defaultValue;
        this.min = min;
        this.max = max;
        this.defaultOperation = defaultOperation;
        this.effect = effect;
    }

    public String path() {
        return path;
    }

    /**
     * For example, MANA_REGEN yields "truperpg:mana_regen".
     */
    public String attributeId() {
        return "truperpg:" + path;
    }

    /**
     * For example, MANA_REGEN yields "attribute.truperpg.mana_regen".
     */
    public String translationKey() {
        return "attribute.truperpg." + path;
    }

    public double defaultValue() {
        return defaultValue;
    }

    public double min() {
        return min;
    }

    public double max() {
        return max;
    }

    public AttributeModifier.Operation defaultOperation() {
        return defaultOperation;
    }

    public boolean hasGameplayEffect() {
        return effect != null;
    }

    /**
     * The null check makes calling this safe for every constant, so callers don't need to test
     * hasGameplayEffect first.
     */
    public void applyGameplay(ServerPlayer player, double value) {
        if (effect != null) {
            effect.apply(player, value);
        }
    }
}
