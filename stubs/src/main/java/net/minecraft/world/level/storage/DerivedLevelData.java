// Stand-in for Minecraft's DerivedLevelData (net.minecraft.world.level.storage): a level's data read through the overworld's.
package net.minecraft.world.level.storage;

import net.minecraft.CrashReportCategory;
import net.minecraft.world.Difficulty;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.LevelHeightAccessor;

public class DerivedLevelData implements ServerLevelData {
    private final ServerLevelData wrapped;

    public DerivedLevelData(WorldData worldData, ServerLevelData wrapped) {
        this.wrapped = wrapped;
    }

    public LevelData.RespawnData getRespawnData() {
        return wrapped.getRespawnData();
    }

    public void setRespawnData(LevelData.RespawnData respawnData) {
    }

    public long getGameTime() {
        return wrapped.getGameTime();
    }

    public void setGameTime(long time) {
    }

    public boolean isHardcore() {
        return wrapped.isHardcore();
    }

    public Difficulty getDifficulty() {
        return wrapped.getDifficulty();
    }

    public GameType getGameType() {
        return wrapped.getGameType();
    }

    public boolean isInitialized() {
        return wrapped.isInitialized();
    }

    /**
     * Adds nothing to the crash report here, unlike Minecraft, which records the wrapped data's
     * details in the category.
     */
    public void fillCrashReportCategory(CrashReportCategory category, LevelHeightAccessor levelHeightAccessor) {
    }
}
