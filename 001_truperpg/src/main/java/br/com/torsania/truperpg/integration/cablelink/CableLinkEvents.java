/*
 * Turns server-side block events into CableLinkManager.onBlockChanged calls, so links are found or
 * dropped when blocks around a cable change; handleChange ignores client-side levels and accessors
 * that are not a Level.
 */
package br.com.torsania.truperpg.integration.cablelink;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.level.BlockEvent;

/**
 * Detecta formação e quebra de adjacências AE2 ↔ RS.
 */
@EventBusSubscriber(modid = "truperpg")
public final class CableLinkEvents {

    private CableLinkEvents() {
    }

    @SubscribeEvent
    public static void onNeighborChanged(BlockEvent.NeighborNotifyEvent event) {
        handleChange(event.getLevel(), event.getPos());
    }

    /**
     * A placed block is checked at its own position and at each of its six neighbours, seven calls
     * in all, and each call scans the six faces of its position.
     */
    @SubscribeEvent
    public static void onBlockPlaced(BlockEvent.EntityPlaceEvent event) {
        BlockPos pos = event.getPos();
        handleChange(event.getLevel(), pos);
        for (Direction direction : Direction.values()) {
            handleChange(event.getLevel(), pos.relative(direction));
        }
    }

    private static void handleChange(LevelAccessor accessor, BlockPos pos) {
        if (accessor instanceof Level level && !level.isClientSide()) {
            CableLinkManager.onBlockChanged(level, pos);
        }
    }
}
