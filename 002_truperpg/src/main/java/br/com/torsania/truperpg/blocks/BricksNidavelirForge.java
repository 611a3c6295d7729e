package br.com.torsania.truperpg.blocks;

import com.mojang.serialization.MapCodec;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;

/**
 * Tijolo da Forja Nidavellir: as 26 peças do cubo 3x3x3 em volta da grelha.
 */
public class BricksNidavelirForge extends Block {
    public static final MapCodec<BricksNidavelirForge> CODEC = simpleCodec(BricksNidavelirForge::new);

    public BricksNidavelirForge(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<? extends Block> codec() {
        return CODEC;
    }
}
