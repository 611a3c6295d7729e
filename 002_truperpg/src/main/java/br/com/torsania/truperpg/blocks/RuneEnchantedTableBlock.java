/*
 * Makes a 12-pixel-high table block that owns a RuneEnchantedTableBlockEntity and opens that
 * entity's menu when a player uses it. newBlockEntity creates the entity when the block is placed.
 * useWithoutItem later finds the entity at the same position and hands it the title and the menu
 * creation. The position is written to the open-menu buffer so the client-side menu can locate the
 * table.
 */
package br.com.torsania.truperpg.blocks;

import br.com.torsania.truperpg.blocks.rune_table.RuneEnchantedTableBlockEntity;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Mesa de Runas Enchantadas: guarda o Block Entity da mesa e abre o seu menu.
 */
public class RuneEnchantedTableBlock extends Block implements EntityBlock {
    /**
     * simpleCodec builds the codec from the constructor, so only the block properties are encoded;
     * codec() must return this same instance.
     */
    public static final MapCodec<RuneEnchantedTableBlock> CODEC = simpleCodec(RuneEnchantedTableBlock::new);

    /** Twelve pixels high, like a vanilla enchanting table. */
    private static final VoxelShape SHAPE = Block.box(0.0, 0.0, 0.0, 16.0, 12.0, 16.0);

    public RuneEnchantedTableBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<? extends Block> codec() {
        return CODEC;
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        // The entity shares the block's position, which is what lets useWithoutItem find it again
        // with level.getBlockEntity(pos).
        return new RuneEnchantedTableBlockEntity(pos, state);
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return SHAPE;
    }

    /**
     * The client answers SUCCESS; only the server opens the table. The menu reads the table's
     * position back from the buffer.
     */
    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player,
            BlockHitResult hitResult) {
        // All three checks must pass: server side, a ServerPlayer and a block entity of the table
        // type. If the entity is missing or of another type, no menu opens, yet the result below
        // is still SUCCESS.
        if (!level.isClientSide() && player instanceof ServerPlayer serverPlayer
                && level.getBlockEntity(pos) instanceof RuneEnchantedTableBlockEntity table) {
            // The provider reads the title and the menu from the entity captured at the moment of
            // the click.
            serverPlayer.openMenu(new MenuProvider() {
                @Override
                public Component getDisplayName() {
                    return table.title();
                }

                @Override
                public AbstractContainerMenu createMenu(int containerId, Inventory inventory, Player menuPlayer) {
                    return table.createMenu(containerId, inventory);
                }
            }, buf -> buf.writeBlockPos(pos));
        }
        // Both sides answer SUCCESS, so the client and the server agree that the click was
        // handled.
        return InteractionResult.SUCCESS;
    }
}
