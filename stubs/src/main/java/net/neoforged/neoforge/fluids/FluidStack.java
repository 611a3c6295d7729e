package net.neoforged.neoforge.fluids;

public class FluidStack {
}
