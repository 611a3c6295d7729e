// Stand-in for AE2's CableBusBlock (appeng.block.networking): the block of placed cables, holding a CableBusBlockEntity.
package appeng.block.networking;

import appeng.blockentity.networking.CableBusBlockEntity;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

public class CableBusBlock extends Block implements EntityBlock {
    public CableBusBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new CableBusBlockEntity(pos, state);
    }
}
