// Stand-in for Refined Storage's Platform (com.refinedmods.refinedstorage.common): finds the network node containers of a block.
package com.refinedmods.refinedstorage.common;

import com.refinedmods.refinedstorage.common.api.support.network.NetworkNodeContainerProvider;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;

public final class Platform {
    public static final Platform INSTANCE = new Platform();

    private Platform() {
    }

    public NetworkNodeContainerProvider getContainerProvider(Level level, BlockPos pos, Direction side) {
        return level.getBlockEntity(pos) instanceof NetworkNodeContainerProvider provider ? provider : null;
    }
}
