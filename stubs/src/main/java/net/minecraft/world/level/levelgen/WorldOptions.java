// Stand-in for Minecraft's WorldOptions (net.minecraft.world.level.levelgen): the world seed.
package net.minecraft.world.level.levelgen;

public record WorldOptions(long seed) {
}
