/*
 * Defines the grill block of the Nidavellir forge, which carries the forge's block entity. The
 * block creates a NidavellirForgeBlockEntity and gives it a ticker on the server side only. When
 * useWithoutItem is called, it checks NidavellirForgeMultiblock around its position before opening
 * the forge menu. The block entity supplies the menu and its title. The grill's position is
 * written into the opening buffer so the client side can find the same forge.
 */
package br.com.torsania.truperpg.blocks;

import br.com.torsania.truperpg.blocks.nidavellir.NidavellirForgeBlockEntity;
import br.com.torsania.truperpg.blocks.nidavellir.NidavellirForgeBootstrap;
import br.com.torsania.truperpg.blocks.nidavellir.NidavellirForgeMultiblock;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

/**
 * Grelha da Forja Nidavellir: guarda o Block Entity da forja e abre o menu quando o cubo 3x3x3
 * está completo.
 */
public class GrillBricksNidavelirForge extends Block implements EntityBlock {
    /**
     * The codec needs only the block properties, since the block keeps no extra state of its own.
     */
    public static final MapCodec<GrillBricksNidavelirForge> CODEC = simpleCodec(GrillBricksNidavelirForge::new);

    public GrillBricksNidavelirForge(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<? extends Block> codec() {
        return CODEC;
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        // Each placed grill gets its own forge entity.
        return new NidavellirForgeBlockEntity(pos, state);
    }

    /** The forge ticks on the server only; clients get its values through the menu. */
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(
            Level level, BlockState state, BlockEntityType<T> type) {
        // Returning null means no ticker. The type check also makes the cast below hold, so a
        // block entity of another type at this block is never ticked as a forge.
        if (level.isClientSide() || type != NidavellirForgeBootstrap.BLOCK_ENTITY.get()) {
            return null;
        }
        return (tickLevel, pos, tickState, blockEntity) -> NidavellirForgeBlockEntity.serverTick(
                tickLevel, pos, tickState, (NidavellirForgeBlockEntity) blockEntity);
    }

    /**
     * The client answers SUCCESS; only the server opens the forge, and only on a complete cube.
     * The menu reads the grill's position back from the buffer.
     */
    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player,
            BlockHitResult hitResult) {
        // Any failed check, such as a missing piece of the cube or no forge entity at the
        // position, opens nothing but still returns SUCCESS.
        if (!level.isClientSide() && player instanceof ServerPlayer serverPlayer
                && NidavellirForgeMultiblock.isValid(level, pos)
                && level.getBlockEntity(pos) instanceof NidavellirForgeBlockEntity forge) {
            serverPlayer.openMenu(new MenuProvider() {
                @Override
                public Component getDisplayName() {
                    // The title comes from the forge entity, not from the block.
                    return forge.title();
                }

                @Override
                public AbstractContainerMenu createMenu(int containerId, Inventory inventory, Player menuPlayer) {
                    // The menu player argument is not passed on; the forge builds the menu from
                    // the container id and the inventory alone.
                    return forge.createMenu(containerId, inventory);
                }
            }, buf -> buf.writeBlockPos(pos));
        }
        return InteractionResult.SUCCESS;
    }
}
