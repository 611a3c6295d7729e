// Stand-in for Minecraft's PrimaryLevelData (net.minecraft.world.level.storage): the overworld's saved data, which is also the world's.
package net.minecraft.world.level.storage;

import net.minecraft.core.BlockPos;
import net.minecraft.world.Difficulty;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;

public class PrimaryLevelData implements ServerLevelData, WorldData {
    private final long seed;
    private final GameType gameType;
    private final Difficulty difficulty;
    private long gameTime;
    private RespawnData respawnData = RespawnData.of(Level.OVERWORLD, BlockPos.ZERO, 0.0F, 0.0F);

    public PrimaryLevelData(long seed, GameType gameType, Difficulty difficulty) {
        this.seed = seed;
        this.gameType = gameType;
        this.difficulty = difficulty;
    }

    @Override
    public ServerLevelData overworldData() {
        return this;
    }

    @Override
    public long seed() {
        return seed;
    }

    @Override
    public GameType getGameType() {
        return gameType;
    }

    /**
     * Fixed true here; Minecraft's is false until the world is first set up.
     */
    @Override
    public boolean isInitialized() {
        return true;
    }

    @Override
    public void setGameTime(long time) {
        gameTime = time;
    }

    @Override
    public long getGameTime() {
        return gameTime;
    }

    @Override
    public RespawnData getRespawnData() {
        return respawnData;
    }

    @Override
    public void setRespawnData(RespawnData respawnData) {
        this.respawnData = respawnData;
    }

    /**
     * Fixed false here; Minecraft's reads the world's hardcore setting.
     */
    @Override
    public boolean isHardcore() {
        return false;
    }

    @Override
    public Difficulty getDifficulty() {
        return difficulty;
    }
}
