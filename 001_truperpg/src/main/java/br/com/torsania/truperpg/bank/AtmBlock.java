/*
 * Defines a plain block whose empty-hand use sends the player to BankService.openBank on the
 * server and reports success on both sides.
 */
package br.com.torsania.truperpg.bank;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

/**
 * Caixa eletronico: usar (mao vazia) abre o banco do site.
 */
public class AtmBlock extends Block {
    /**
     * Built with simpleCodec, so the codec carries only the block properties; codec() returns this
     * one shared instance.
     */
    public static final MapCodec<AtmBlock> CODEC = simpleCodec(AtmBlock::new);

    public AtmBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<? extends Block> codec() {
        return CODEC;
    }

    /** The client answers SUCCESS; only the server opens the bank. */
    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player,
            BlockHitResult hitResult) {
        // The pattern check ensures openBank only ever receives a ServerPlayer, even on the server
        // side.
        if (!level.isClientSide() && player instanceof ServerPlayer serverPlayer) {
            BankService.openBank(serverPlayer);
        }
        return InteractionResult.SUCCESS;
    }
}
