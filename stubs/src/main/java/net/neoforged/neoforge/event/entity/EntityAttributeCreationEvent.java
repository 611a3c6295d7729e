// Stand-in for NeoForge's EntityAttributeCreationEvent (net.neoforged.neoforge.event.entity): mod-bus event collecting base attributes of new entity types.
package net.neoforged.neoforge.event.entity;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public class EntityAttributeCreationEvent extends Event implements IModBusEvent {
    private final Map<EntityType<? extends LivingEntity>, AttributeSupplier> attributes = new LinkedHashMap<>();

    /** The suppliers put so far; the host keeps them as the types' default attributes. */
    public Map<EntityType<? extends LivingEntity>, AttributeSupplier> getAttributes() {
        return attributes;
    }

    public void put(EntityType<? extends LivingEntity> type, AttributeSupplier supplier) {
        attributes.put(type, supplier);
    }
}
