// Stand-in for Minecraft's FluidState (net.minecraft.world.level.material): the fluid at a position.
package net.minecraft.world.level.material;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.tags.TagKey;

public class FluidState {
    /**
     * Keeps only the fluid, none of Minecraft's state properties.
     */
    private final Fluid fluid;

    public FluidState(Fluid fluid) {
        this.fluid = fluid;
    }

    public boolean isEmpty() {
        return fluid == Fluids.EMPTY;
    }

    public boolean is(TagKey<Fluid> tag) {
        return BuiltInRegistries.FLUID.getOrThrow(tag).contains(BuiltInRegistries.FLUID.wrapAsHolder(fluid));
    }
}
