// Stand-in for Minecraft's MultiNoiseBiomeSourceParameterList (net.minecraft.world.level.biome): world generation data.
package net.minecraft.world.level.biome;

public class MultiNoiseBiomeSourceParameterList {
}
