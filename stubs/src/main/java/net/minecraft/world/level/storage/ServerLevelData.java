// Stand-in for Minecraft's ServerLevelData (net.minecraft.world.level.storage): level data a server level keeps.
package net.minecraft.world.level.storage;

import net.minecraft.world.level.GameType;

public interface ServerLevelData extends LevelData {
    GameType getGameType();

    boolean isInitialized();

    void setGameTime(long time);

    void setRespawnData(LevelData.RespawnData respawnData);
}
