// Stand-in for Minecraft's AttributeMap (net.minecraft.world.entity.ai.attributes): an entity's attribute instances.
package net.minecraft.world.entity.ai.attributes;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.core.Holder;

public class AttributeMap {
    private final Map<Holder<Attribute>, AttributeInstance> instances = new LinkedHashMap<>();

    public AttributeInstance getInstance(Holder<Attribute> attribute) {
        // One instance per attribute however it is held (registry reference or a mod's DeferredHolder, whose delegate
        // is that reference in the host).
        for (Map.Entry<Holder<Attribute>, AttributeInstance> entry : instances.entrySet()) {
            if (entry.getKey().value() == attribute.value()) {
                return entry.getValue();
            }
        }
        return instances.computeIfAbsent(attribute, AttributeInstance::new);
    }

    public double getValue(Holder<Attribute> attribute) {
        return getInstance(attribute).getValue();
    }

    public void assignBaseValues(AttributeMap other) {
        other.instances.values().forEach(i -> getInstance(i.getAttribute()).setBaseValue(i.getBaseValue()));
    }

    public Collection<AttributeInstance> getSyncableAttributes() {
        return instances.values().stream().filter(i -> i.getAttribute().value().isClientSyncable()).toList();
    }
}
