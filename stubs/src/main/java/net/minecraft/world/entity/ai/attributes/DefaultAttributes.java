// Stand-in for Minecraft's DefaultAttributes (net.minecraft.world.entity.ai.attributes): the base attribute values of each
// entity type, as the mods put them in EntityAttributeCreationEvent; a living entity starts from its type's supplier.
package net.minecraft.world.entity.ai.attributes;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.world.entity.EntityType;

public final class DefaultAttributes {
    private static final Map<EntityType<?>, AttributeSupplier> SUPPLIERS = new ConcurrentHashMap<>();

    private DefaultAttributes() {
    }

    public static AttributeSupplier getSupplier(EntityType<?> type) {
        return SUPPLIERS.get(type);
    }

    /** Called by the loader with what EntityAttributeCreationEvent collected. */
    public static void putAll(Map<? extends EntityType<?>, AttributeSupplier> suppliers) {
        SUPPLIERS.putAll(suppliers);
    }
}
