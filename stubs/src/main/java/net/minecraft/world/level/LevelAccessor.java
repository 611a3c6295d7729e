// Stand-in for Minecraft's LevelAccessor (net.minecraft.world.level): what an event hands out as its level.
package net.minecraft.world.level;

public interface LevelAccessor extends LevelHeightAccessor, BlockGetter {
}
