// Stand-in for Minecraft's Biomes (net.minecraft.world.level.biome): keys of the vanilla biomes the mod names.
package net.minecraft.world.level.biome;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public final class Biomes {
    public static final ResourceKey<Biome> THE_VOID = ResourceKey.create(Registries.BIOME, Identifier.withDefaultNamespace("the_void"));
    public static final ResourceKey<Biome> PLAINS = ResourceKey.create(Registries.BIOME, Identifier.withDefaultNamespace("plains"));

    private Biomes() {
    }
}
