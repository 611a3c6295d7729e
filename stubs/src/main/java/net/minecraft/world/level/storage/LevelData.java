// Stand-in for Minecraft's LevelData (net.minecraft.world.level.storage): what every level's data answers.
package net.minecraft.world.level.storage;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.Difficulty;
import net.minecraft.world.level.Level;

/**
 * Only part of Minecraft's LevelData; weather queries like isRaining are absent.
 */
public interface LevelData {
    RespawnData getRespawnData();

    long getGameTime();

    boolean isHardcore();

    Difficulty getDifficulty();

    record RespawnData(ResourceKey<Level> dimension, BlockPos pos, float yaw, float pitch) {
        public static RespawnData of(ResourceKey<Level> dimension, BlockPos pos, float yaw, float pitch) {
            return new RespawnData(dimension, pos, yaw, pitch);
        }
    }
}
