/*
 * A plain block with no behaviour beyond its properties. Its codec rebuilds instances from those
 * properties through the single-argument constructor.
 */
package br.com.torsania.truperpg.blocks;

import com.mojang.serialization.MapCodec;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;

/**
 * Minério de runa.
 */
public class RuneOreBlock extends Block {
    public static final MapCodec<RuneOreBlock> CODEC = simpleCodec(RuneOreBlock::new);

    public RuneOreBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<? extends Block> codec() {
        return CODEC;
    }

}
