// Stand-in for Minecraft's Fluids (net.minecraft.world.level.material): the built-in fluids the mod names.
package net.minecraft.world.level.material;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;

public final class Fluids {
    public static final Fluid EMPTY = register("empty", new Fluid());

    private Fluids() {
    }

    private static Fluid register(String name, Fluid fluid) {
        BuiltInRegistries.FLUID.register(Identifier.withDefaultNamespace(name), fluid);
        return fluid;
    }
}
