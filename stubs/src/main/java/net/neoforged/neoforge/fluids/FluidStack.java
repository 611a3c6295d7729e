// Stand-in for NeoForge's FluidStack (net.neoforged.neoforge.fluids): an amount of a fluid with its component changes.
package net.neoforged.neoforge.fluids;

import net.minecraft.core.component.DataComponentPatch;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;

public final class FluidStack {
    private final Fluid fluid;
    /**
     * The amount is fixed and cannot be read here, while NeoForge's FluidStack has getAmount and
     * can change it.
     */
    private final int amount;
    private final DataComponentPatch components;

    public FluidStack(Fluid fluid, int amount, DataComponentPatch components) {
        this.fluid = fluid;
        this.amount = amount;
        this.components = components;
    }

    public Fluid getFluid() {
        return fluid;
    }

    public boolean isEmpty() {
        return amount <= 0 || fluid == Fluids.EMPTY;
    }

    public DataComponentPatch getComponentsPatch() {
        return components;
    }
}
