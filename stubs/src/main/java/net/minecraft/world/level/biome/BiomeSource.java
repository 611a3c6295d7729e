// Stand-in for Minecraft's BiomeSource (net.minecraft.world.level.biome): where a generator takes its biomes from.
package net.minecraft.world.level.biome;

public abstract class BiomeSource {
}
