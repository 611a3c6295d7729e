// Stand-in for Minecraft's WorldGenSettings (net.minecraft.world.level.levelgen): the world's generation options.
package net.minecraft.world.level.levelgen;

public record WorldGenSettings(WorldOptions options) {
}
