// Stand-in for Minecraft's EnderChestBlockEntity (net.minecraft.world.level.block.entity): the block entity of an ender chest.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

public class EnderChestBlockEntity extends BlockEntity {
    protected EnderChestBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }
}
