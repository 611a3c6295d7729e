// Stand-in for Minecraft's ChestBlock (net.minecraft.world.level.block): a chest; these stand-in chests are never joined
// into double chests.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.Container;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

public class ChestBlock extends Block implements EntityBlock {
    public ChestBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new ChestBlockEntity(pos, state);
    }

    /**
     * Ignores ignoreBlocked and never joins two chests into one container.
     */
    public static Container getContainer(ChestBlock block, BlockState state, Level level, BlockPos pos, boolean ignoreBlocked) {
        return level.getBlockEntity(pos) instanceof Container container ? container : null;
    }

    /**
     * Always null, where Minecraft's returns the paired neighbour's position.
     */
    public static BlockPos getConnectedBlockPos(BlockPos pos, BlockState state) {
        return null;
    }
}
