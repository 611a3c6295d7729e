// Stand-in for Minecraft's LiquidBlock (net.minecraft.world.level.block): the block form of a fluid, such as water.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.Fluid;

public class LiquidBlock extends Block {
    private final Fluid fluid;

    public LiquidBlock(Fluid fluid, BlockBehaviour.Properties properties) {
        super(properties);
        this.fluid = fluid;
    }

    public Fluid fluid() {
        return fluid;
    }
}
