/*
 * Lists the custom player attributes with the settings used to register them. Each has a path that
 * forms both its attribute id and its translation key, a default value, a min and max range, a
 * default modifier operation, and an optional per-tick effect. A null effect means the attribute
 * is only read where it is needed, as the combat handler does with STRIKE_SELF_DAMAGE.
 */
package br.com.torsania.truperpg.attribute;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;

public enum TrupeCustomAttributeType {
    /**
     * Default 0 with a 0–64 range. The value is the radius that immobilizeRadius uses each tick.
     */
    IMMOBILIZE_RADIUS(
            "immobilize_radius",
            0.0D,
            0.0D,
            64.0D,
            AttributeModifier.Operation.ADD_VALUE,
            TrupeCustomAttributeEffects::immobilizeRadius
    ),
    STRIKE_SELF_DAMAGE(
            "strike_self_damage",
            0.0D,
            0.0D,
            10000.0D,
            AttributeModifier.Operation.ADD_VALUE,
            null
    ),
    /**
     * The value is the noon cap passed to solarNoonPower. It defaults to 0, which clears the solar
     * modifiers.
     */
    SOLAR_NOON_POWER(
            "solar_noon_power",
            0.0D,
            0.0D,
            1_000_000.0D,
            AttributeModifier.Operation.ADD_VALUE,
            TrupeCustomAttributeEffects::solarNoonPower
    );

    private final String path;
    private final double defaultValue;
    private final double min;
    private final double max;
    private final AttributeModifier.Operation defaultOperation;
    private final TrupeCustomAttributeEffect effect;

    TrupeCustomAttributeType(
            String path,
            double defaultValue,
            double min,
            double max,
            AttributeModifier.Operation defaultOperation,
            TrupeCustomAttributeEffect effect
    ) {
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
     * The path "immobilize_radius" gives "truperpg:immobilize_radius", in the same namespace that
     * TrupeCustomAttributes registers under.
     */
    public String attributeId() {
        return "truperpg:" + path;
    }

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

    public void applyGameplay(ServerPlayer player, double value) {
        if (effect != null) {
            effect.apply(player, value);
        }
    }
}
