// Stand-in for Minecraft's Fluids (net.minecraft.world.level.material): the built-in fluids the mod names.
package net.minecraft.world.level.material;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;

public final class Fluids {
    public static final Fluid EMPTY = register("empty", new Fluid());
    public static final Fluid WATER = register("water", new Fluid());

    // The vanilla data pack's fluid tags, for the fluids named here.
    static {
        BuiltInRegistries.FLUID.getOrThrow(net.minecraft.tags.FluidTags.WATER).contents().add(BuiltInRegistries.FLUID.wrapAsHolder(WATER));
    }

    private Fluids() {
    }

    private static Fluid register(String name, Fluid fluid) {
        BuiltInRegistries.FLUID.register(Identifier.withDefaultNamespace(name), fluid);
        return fluid;
    }
}
