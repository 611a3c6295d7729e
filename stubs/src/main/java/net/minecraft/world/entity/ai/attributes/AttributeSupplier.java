// Stand-in for Minecraft's AttributeSupplier (net.minecraft.world.entity.ai.attributes): default base values per attribute.
package net.minecraft.world.entity.ai.attributes;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.core.Holder;

/**
 * Keeps each attribute's base value, copied when built; unlike Minecraft's builder, which throws
 * on an add after build, this one accepts it.
 */
public class AttributeSupplier {
    private final Map<Holder<Attribute>, Double> values;

    private AttributeSupplier(Map<Holder<Attribute>, Double> values) {
        this.values = Map.copyOf(values);
    }

    /** Sets each supplied attribute's base value in the map. */
    public void applyBaseValues(AttributeMap map) {
        values.forEach((attribute, value) -> map.getInstance(attribute).setBaseValue(value));
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private final Map<Holder<Attribute>, Double> values = new LinkedHashMap<>();

        public Builder add(Holder<Attribute> attribute) {
            return add(attribute, attribute.value().getDefaultValue());
        }

        public Builder add(Holder<Attribute> attribute, double value) {
            values.put(attribute, value);
            return this;
        }

        public AttributeSupplier build() {
            return new AttributeSupplier(values);
        }
    }
}
