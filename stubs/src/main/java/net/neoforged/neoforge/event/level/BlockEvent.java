// Stand-in for NeoForge's BlockEvent (net.neoforged.neoforge.event.level): an event about one block in a level.
package net.neoforged.neoforge.event.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

public abstract class BlockEvent extends Event {
    private final LevelAccessor level;
    private final BlockPos pos;
    private final BlockState state;

    protected BlockEvent(LevelAccessor level, BlockPos pos, BlockState state) {
        this.level = level;
        this.pos = pos;
        this.state = state;
    }

    public LevelAccessor getLevel() {
        return level;
    }

    public BlockPos getPos() {
        return pos;
    }

    public BlockState getState() {
        return state;
    }

    /**
     * There is no snapshot or placed-against state here, unlike NeoForge's event.
     */
    public static class EntityPlaceEvent extends BlockEvent implements ICancellableEvent {
        private final Entity entity;

        public EntityPlaceEvent(LevelAccessor level, BlockPos pos, BlockState placed, Entity entity) {
            super(level, pos, placed);
            this.entity = entity;
        }

        public Entity getEntity() {
            return entity;
        }
    }

    /**
     * There are no notified sides and no forced-redstone flag here, unlike NeoForge's event.
     */
    public static class NeighborNotifyEvent extends BlockEvent implements ICancellableEvent {
        public NeighborNotifyEvent(LevelAccessor level, BlockPos pos, BlockState state) {
            super(level, pos, state);
        }
    }
}
