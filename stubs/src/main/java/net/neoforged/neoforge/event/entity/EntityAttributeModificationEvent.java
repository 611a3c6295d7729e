// Stand-in for NeoForge's EntityAttributeModificationEvent (net.neoforged.neoforge.event.entity): mod-bus event adding attributes to existing entity types.
package net.neoforged.neoforge.event.entity;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.core.Holder;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public class EntityAttributeModificationEvent extends Event implements IModBusEvent {
    private final List<EntityType<? extends LivingEntity>> types;
    private final Map<EntityType<? extends LivingEntity>, Map<Holder<Attribute>, Double>> added = new LinkedHashMap<>();

    public EntityAttributeModificationEvent(List<EntityType<? extends LivingEntity>> types) {
        this.types = List.copyOf(types);
    }

    public List<EntityType<? extends LivingEntity>> getTypes() {
        return types;
    }

    /**
     * Values stored here are never read back in this stub, whereas NeoForge's event feeds them
     * into each type's attribute builder.
     */
    public void add(EntityType<? extends LivingEntity> type, Holder<Attribute> attribute, double value) {
        added.computeIfAbsent(type, t -> new LinkedHashMap<>()).put(attribute, value);
    }
}
