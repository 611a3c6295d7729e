// Stand-in for Minecraft's Fluid (net.minecraft.world.level.material): a fluid kind with its default state.
package net.minecraft.world.level.material;

public class Fluid {
    private final FluidState defaultState = new FluidState(this);

    public FluidState defaultFluidState() {
        return defaultState;
    }

    public boolean isSame(Fluid other) {
        return this == other;
    }
}
