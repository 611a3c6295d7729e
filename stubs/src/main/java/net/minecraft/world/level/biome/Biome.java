// Stand-in for Minecraft's Biome (net.minecraft.world.level.biome): world generation data, known here only by its key.
package net.minecraft.world.level.biome;

public class Biome {
}
