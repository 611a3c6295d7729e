// Stand-in for Minecraft's LevelHeightAccessor (net.minecraft.world.level): the lowest block height of a level.
package net.minecraft.world.level;

public interface LevelHeightAccessor {
    int getMinY();
}
