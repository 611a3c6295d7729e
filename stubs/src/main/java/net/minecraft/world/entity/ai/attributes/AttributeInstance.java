// Stand-in for Minecraft's AttributeInstance (net.minecraft.world.entity.ai.attributes): base value plus modifiers by id.
package net.minecraft.world.entity.ai.attributes;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import net.minecraft.core.Holder;
import net.minecraft.resources.Identifier;

public class AttributeInstance {
    private final Holder<Attribute> attribute;
    private double baseValue;
    private final Map<Identifier, AttributeModifier> modifiers = new LinkedHashMap<>();

    /**
     * Unlike Minecraft's, nothing is reported when the base value or modifiers change.
     */
    public AttributeInstance(Holder<Attribute> attribute) {
        this.attribute = attribute;
        this.baseValue = attribute.value().getDefaultValue();
    }

    public Holder<Attribute> getAttribute() {
        return attribute;
    }

    public double getBaseValue() {
        return baseValue;
    }

    public void setBaseValue(double baseValue) {
        this.baseValue = baseValue;
    }

    public Set<AttributeModifier> getModifiers() {
        return Set.copyOf(modifiers.values());
    }

    public AttributeModifier getModifier(Identifier id) {
        return modifiers.get(id);
    }

    public void addTransientModifier(AttributeModifier modifier) {
        if (modifiers.putIfAbsent(modifier.id(), modifier) != null) {
            throw new IllegalArgumentException("Modifier is already applied on this attribute!");
        }
    }

    /**
     * Kept with the transient ones; Minecraft also records permanent modifiers apart so they are
     * saved with the entity.
     */
    public void addPermanentModifier(AttributeModifier modifier) {
        addTransientModifier(modifier);
    }

    public boolean removeModifier(Identifier id) {
        return modifiers.remove(id) != null;
    }

    public double getValue() {
        double value = baseValue;
        for (AttributeModifier m : modifiers.values()) {
            if (m.operation() == AttributeModifier.Operation.ADD_VALUE) {
                value += m.amount();
            }
        }
        double result = value;
        for (AttributeModifier m : modifiers.values()) {
            if (m.operation() == AttributeModifier.Operation.ADD_MULTIPLIED_BASE) {
                result += value * m.amount();
            }
        }
        for (AttributeModifier m : modifiers.values()) {
            if (m.operation() == AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL) {
                result *= 1.0 + m.amount();
            }
        }
        return attribute.value().sanitizeValue(result);
    }
}
