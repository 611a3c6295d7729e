// Stand-in for Minecraft's FluidTags (net.minecraft.tags): the vanilla Fluid tags the mod checks.
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.material.Fluid;

public final class FluidTags {
    public static final TagKey<Fluid> WATER = create("water");

    private FluidTags() {
    }

    private static TagKey<Fluid> create(String name) {
        return TagKey.create(Registries.FLUID, Identifier.withDefaultNamespace(name));
    }
}
