// Stand-in for Minecraft's FluidTags (net.minecraft.tags): the vanilla Fluid tags the mod checks.
package net.minecraft.tags;

import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.material.Fluid;

public final class FluidTags {
    public static final TagKey<Fluid> WATER = create("water");

    private FluidTags() {
    }

    private static TagKey<Fluid> create(String name) {
        return TagKey.create(ResourceKey.createRegistryKey(Identifier.withDefaultNamespace("fluid")), Identifier.withDefaultNamespace(name));
    }
}
