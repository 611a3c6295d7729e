// Stand-in for Minecraft's SynchedEntityData (net.minecraft.network.syncher): an entity's synced values by accessor id; set() notifies the entity.
package net.minecraft.network.syncher;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicInteger;
import net.minecraft.world.entity.Entity;

public final class SynchedEntityData {
    private static final AtomicInteger NEXT_ID = new AtomicInteger();
    private final Entity entity;
    private final Map<Integer, Object> values;
    private final Map<Integer, EntityDataAccessor<?>> accessors;

    private SynchedEntityData(Entity entity, Map<Integer, Object> values, Map<Integer, EntityDataAccessor<?>> accessors) {
        this.entity = entity;
        this.values = values;
        this.accessors = accessors;
    }

    public static <T> EntityDataAccessor<T> defineId(Class<?> owner, EntityDataSerializer<T> serializer) {
        // The owner class is ignored and ids come from one counter shared by every class, unlike
        // Minecraft, which numbers ids per class after the superclass's ids.
        return new EntityDataAccessor<>(NEXT_ID.getAndIncrement(), serializer);
    }

    @SuppressWarnings("unchecked")
    public <T> T get(EntityDataAccessor<T> accessor) {
        if (!values.containsKey(accessor.id())) {
            throw new IllegalArgumentException("Unknown data id " + accessor.id() + " for " + entity);
        }
        return (T) values.get(accessor.id());
    }

    public <T> void set(EntityDataAccessor<T> accessor, T value) {
        if (!Objects.equals(get(accessor), value)) {
            values.put(accessor.id(), value);
            entity.onSyncedDataUpdated(accessor);
        }
    }

    // What the client does with the server's entity data: each value that differs is set, and the entity told.
    public void assignValues(SynchedEntityData from) {
        from.values.forEach((id, value) -> {
            if (!Objects.equals(values.get(id), value)) {
                values.put(id, value);
                entity.onSyncedDataUpdated(accessors.get(id));
            }
        });
    }

    public static final class Builder {
        private final Entity entity;
        private final Map<Integer, Object> values = new HashMap<>();
        private final Map<Integer, EntityDataAccessor<?>> accessors = new HashMap<>();

        public Builder(Entity entity) {
            this.entity = entity;
        }

        public <T> Builder define(EntityDataAccessor<T> accessor, T value) {
            // Defining the same id twice overwrites the first value here, where Minecraft throws
            // on a duplicate id.
            values.put(accessor.id(), value);
            accessors.put(accessor.id(), accessor);
            return this;
        }

        public SynchedEntityData build() {
            return new SynchedEntityData(entity, values, accessors);
        }
    }
}
