// Stand-in for Minecraft's BlockHitResult (net.minecraft.world.phys): a ray hit on a block face, or a miss.
package net.minecraft.world.phys;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;

public class BlockHitResult extends HitResult {
    private final Direction direction;
    private final BlockPos blockPos;
    private final boolean miss;

    public BlockHitResult(Vec3 location, Direction direction, BlockPos blockPos, boolean miss) {
        super(location);
        this.direction = direction;
        this.blockPos = blockPos;
        // The fourth argument means a miss here; in Minecraft's constructor it means inside.
        this.miss = miss;
    }

    public Direction getDirection() {
        return direction;
    }

    public BlockPos getBlockPos() {
        return blockPos;
    }

    @Override
    public Type getType() {
        return miss ? Type.MISS : Type.BLOCK;
    }
}
