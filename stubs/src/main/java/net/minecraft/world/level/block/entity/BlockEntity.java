// Stand-in for Minecraft's BlockEntity (net.minecraft.world.level.block.entity): extra state kept at one block position.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

public abstract class BlockEntity {
    private final BlockEntityType<?> type;
    protected final BlockPos worldPosition;
    private final BlockState blockState;
    protected Level level;

    public BlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState blockState) {
        this.type = type;
        this.worldPosition = pos.immutable();
        this.blockState = blockState;
    }

    public BlockEntityType<?> getType() {
        return type;
    }

    public Level getLevel() {
        return level;
    }

    public void setLevel(Level level) {
        this.level = level;
    }

    public BlockPos getBlockPos() {
        return worldPosition;
    }

    public BlockState getBlockState() {
        return blockState;
    }

    /**
     * Does nothing here; Minecraft's marks the chunk as changed and updates comparator outputs
     * around the block.
     */
    public void setChanged() {
    }

    protected void loadAdditional(ValueInput input) {
    }

    protected void saveAdditional(ValueOutput output) {
    }

    public void onLoad() {
    }

    public void preRemoveSideEffects(BlockPos pos, BlockState state) {
    }
}
