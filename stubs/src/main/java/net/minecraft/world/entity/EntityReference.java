// Stand-in for Minecraft's EntityReference (net.minecraft.world.entity): a reference to an entity by UUID.
package net.minecraft.world.entity;

import java.util.UUID;

public final class EntityReference<T extends Entity> {
    private final UUID uuid;

    private EntityReference(UUID uuid) {
        this.uuid = uuid;
    }

    public static <T extends Entity> EntityReference<T> of(T entity) {
        return new EntityReference<>(entity.getUUID());
    }
}
