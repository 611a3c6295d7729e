package br.com.torsania.truperpg.world;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * Finds a spot near a teleport target where a player can stand: solid ground that does not hurt,
 * and two free blocks above it without fluid or fire.
 */
public final class SafeTeleportHelper {
    private static final int HORIZONTAL_RADIUS = 3;
    private static final int VERTICAL_RANGE = 8;

    private SafeTeleportHelper() {
    }

    /**
     * Searches the target column first, nearest height first (0, +1, -1, ...), then the rings of
     * columns around it. A safe target keeps its exact coordinates; another spot in the same column
     * keeps x and z, and any other column is centred on its block. Empty when nothing in range is
     * safe.
     */
    public static Optional<Vec3> findSafePosition(ServerLevel level, double x, double y, double z) {
        BlockPos origin = BlockPos.containing(x, y, z);
        for (int radius = 0; radius <= HORIZONTAL_RADIUS; radius++) {
            for (int dx = -radius; dx <= radius; dx++) {
                for (int dz = -radius; dz <= radius; dz++) {
                    if (Math.max(Math.abs(dx), Math.abs(dz)) != radius) {
                        continue;
                    }
                    for (int step = 0; step <= VERTICAL_RANGE * 2; step++) {
                        int dy = (step % 2 == 1) ? (step + 1) / 2 : -step / 2;
                        BlockPos feet = origin.offset(dx, dy, dz);
                        if (!isSafe(level, feet)) {
                            continue;
                        }
                        if (radius == 0 && dy == 0) {
                            return Optional.of(new Vec3(x, y, z));
                        }
                        if (radius == 0) {
                            return Optional.of(new Vec3(x, feet.getY(), z));
                        }
                        return Optional.of(new Vec3(feet.getX() + 0.5, feet.getY(), feet.getZ() + 0.5));
                    }
                }
            }
        }
        return Optional.empty();
    }

    private static boolean isSafe(ServerLevel level, BlockPos feet) {
        if (feet.getY() - 1 < level.getMinY() || feet.getY() + 1 > level.getMaxY()) {
            return false;
        }
        BlockState ground = level.getBlockState(feet.below());
        if (!ground.blocksMotion() || ground.is(Blocks.MAGMA_BLOCK) || ground.is(Blocks.CACTUS)) {
            return false;
        }
        return isPassable(level, feet) && isPassable(level, feet.above());
    }

    private static boolean isPassable(ServerLevel level, BlockPos pos) {
        BlockState state = level.getBlockState(pos);
        return !state.blocksMotion() && !state.is(BlockTags.FIRE) && level.getFluidState(pos).isEmpty();
    }
}
