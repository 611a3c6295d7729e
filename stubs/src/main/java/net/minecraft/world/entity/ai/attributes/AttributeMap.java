// Stand-in for Minecraft's AttributeMap (net.minecraft.world.entity.ai.attributes): an entity's attribute instances.
package net.minecraft.world.entity.ai.attributes;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.core.Holder;

public class AttributeMap {
    private final Map<Holder<Attribute>, AttributeInstance> instances = new LinkedHashMap<>();

    public AttributeInstance getInstance(Holder<Attribute> attribute) {
        return instances.computeIfAbsent(attribute, AttributeInstance::new);
    }

    public double getValue(Holder<Attribute> attribute) {
        return getInstance(attribute).getValue();
    }

    public Collection<AttributeInstance> getSyncableAttributes() {
        return instances.values().stream().filter(i -> i.getAttribute().value().isClientSyncable()).toList();
    }
}
