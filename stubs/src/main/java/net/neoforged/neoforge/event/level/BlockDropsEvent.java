// Stand-in for NeoForge's BlockDropsEvent (net.neoforged.neoforge.event.level): the item entities a broken block will drop.
package net.neoforged.neoforge.event.level;

import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.api.ICancellableEvent;

/**
 * This carries no tool, block entity or experience amount, unlike NeoForge's event.
 */
public class BlockDropsEvent extends BlockEvent implements ICancellableEvent {
    private final ServerLevel level;
    private final List<ItemEntity> drops;
    private final Entity breaker;

    public BlockDropsEvent(ServerLevel level, BlockPos pos, BlockState state, List<ItemEntity> drops, Entity breaker) {
        super(level, pos, state);
        this.level = level;
        this.drops = drops;
        this.breaker = breaker;
    }

    @Override
    public ServerLevel getLevel() {
        return level;
    }

    public List<ItemEntity> getDrops() {
        return drops;
    }

    public Entity getBreaker() {
        return breaker;
    }
}
