// Stand-in for Refined Storage's CableBlockEntity (com.refinedmods.refinedstorage.common.networking): a placed cable.
package com.refinedmods.refinedstorage.common.networking;

import com.refinedmods.refinedstorage.common.content.Blocks;
import com.refinedmods.refinedstorage.common.support.AbstractCableLikeBlockEntity;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

public class CableBlockEntity extends AbstractCableLikeBlockEntity {
    public CableBlockEntity(BlockPos pos, BlockState state) {
        super(Blocks.CABLE_ENTITY, pos, state);
    }
}
