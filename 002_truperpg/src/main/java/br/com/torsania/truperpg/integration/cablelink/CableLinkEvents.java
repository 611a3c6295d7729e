/*
 * Passes each block change on the server, from neighbor notifications and entity placements, to
 * CableLinkManager.onBlockChanged with the level and position.
 */
package br.com.torsania.truperpg.integration.cablelink;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.level.BlockEvent;

@EventBusSubscriber(modid = "truperpg")
public final class CableLinkEvents {
    private CableLinkEvents() {
    }

    @SubscribeEvent
    public static void onNeighborChanged(BlockEvent.NeighborNotifyEvent event) {
        handleChange(event.getLevel(), event.getPos());
    }

    @SubscribeEvent
    public static void onBlockPlaced(BlockEvent.EntityPlaceEvent event) {
        handleChange(event.getLevel(), event.getPos());
        // A placement also reports all six adjacent positions, so the blocks next to the new one
        // are rechecked.
        for (Direction direction : Direction.values()) {
            handleChange(event.getLevel(), event.getPos().relative(direction));
        }
    }

    private static void handleChange(LevelAccessor accessor, BlockPos pos) {
        // Client-side levels, and accessors that are not a full Level, are ignored.
        if (accessor instanceof Level level && !level.isClientSide()) {
            CableLinkManager.onBlockChanged(level, pos);
        }
    }
}
