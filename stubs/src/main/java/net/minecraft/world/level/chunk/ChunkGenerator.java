// Stand-in for Minecraft's ChunkGenerator (net.minecraft.world.level.chunk): world generation is an engine, so a plain base.
package net.minecraft.world.level.chunk;

public abstract class ChunkGenerator {
}
