// Stand-in for AE2's AEFluidKey (appeng.api.stacks): a fluid with its components, as a storage key.
package appeng.api.stacks;

import java.util.Objects;
import net.minecraft.core.component.DataComponentPatch;
import net.minecraft.world.level.material.Fluid;
import net.neoforged.neoforge.fluids.FluidStack;

public final class AEFluidKey extends AEKey {
    private final Fluid fluid;
    private final DataComponentPatch components;

    private AEFluidKey(Fluid fluid, DataComponentPatch components) {
        this.fluid = fluid;
        this.components = components;
    }

    /**
     * An empty stack still gives a key here, unlike AE2, which returns null for it.
     */
    public static AEFluidKey of(FluidStack stack) {
        return new AEFluidKey(stack.getFluid(), stack.getComponentsPatch());
    }

    public FluidStack toStack(int amount) {
        return new FluidStack(fluid, amount, components);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof AEFluidKey other && fluid == other.fluid && Objects.equals(components, other.components);
    }

    @Override
    public int hashCode() {
        return Objects.hash(fluid, components);
    }
}
