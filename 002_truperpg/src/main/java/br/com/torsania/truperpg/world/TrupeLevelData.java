/*
 * Holds level data for a dimension, derived from the overworld data, with its own spawn, game
 * time, day-time fraction, initialized flag, game type and difficulty. Values come from
 * LevelDatMetadata when it is given, and otherwise from fixed defaults. A null game type or
 * difficulty falls back to the overworld's value through the parent class. LevelDatWriter reads
 * the day fraction from here to compute DayTime.
 */
package br.com.torsania.truperpg.world;

import net.minecraft.CrashReportCategory;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.Difficulty;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.storage.DerivedLevelData;
import net.minecraft.world.level.storage.LevelData;
import net.minecraft.world.level.storage.WorldData;

/**
 * LevelData derivado do Overworld com spawn, tempo, modo de jogo e dificuldade proprios por dimensão.
 */
public final class TrupeLevelData extends DerivedLevelData {

    private LevelData.RespawnData respawnData;
    private long gameTime;
    private float dayTimeFraction;
    /**
     * The default 1/24000 matches the 24000 scale LevelDatWriter uses for DayTime, so a step of
     * this size equals one DayTime unit.
     */
    private float dayTimePerTick = 1.0F / 24000.0F;
    private boolean initialized = true;
    private GameType gameType;
    private Difficulty difficulty;

    public TrupeLevelData(WorldData worldData, ResourceKey<Level> dimension, LevelDatMetadata metadata) {
        // Anything not overridden below is delegated to the overworld's data by DerivedLevelData.
        super(worldData, worldData.overworldData());
        if (metadata != null) {
            // A null spawn in the metadata becomes the origin. Difficulty and game type are copied
            // even when null, leaving the overworld fallback in the getters.
            BlockPos spawn = metadata.spawn() != null ? metadata.spawn() : BlockPos.ZERO;
            this.respawnData = LevelData.RespawnData.of(dimension, spawn, 0.0F, 0.0F);
            this.gameTime = metadata.gameTime();
            this.dayTimeFraction = metadata.dayTimeFraction();
            this.difficulty = metadata.difficulty();
            this.gameType = metadata.gameType();
        } else {
            // Without metadata the dimension starts at the origin, at time zero, in survival on
            // normal.
            this.respawnData = LevelData.RespawnData.of(dimension, BlockPos.ZERO, 0.0F, 0.0F);
            this.gameTime = 0L;
            this.dayTimeFraction = 0.0F;
            this.gameType = GameType.SURVIVAL;
            this.difficulty = Difficulty.NORMAL;
        }
    }

    public LevelData.RespawnData getRespawnData() {
        return respawnData;
    }

    public void setRespawnData(LevelData.RespawnData respawnData) {
        this.respawnData = respawnData;
    }

    /**
     * Same effect as setRespawnData; both replace the stored respawn data.
     */
    public void setSpawn(LevelData.RespawnData respawnData) {
        this.respawnData = respawnData;
    }

    public long getGameTime() {
        return gameTime;
    }

    public void setGameTime(long time) {
        this.gameTime = time;
    }

    @Override
    public GameType getGameType() {
        // null means "use the overworld's game type"; the same rule applies to difficulty below.
        return gameType != null ? gameType : super.getGameType();
    }

    public void setGameType(GameType gameType) {
        this.gameType = gameType;
    }

    @Override
    public Difficulty getDifficulty() {
        return difficulty != null ? difficulty : super.getDifficulty();
    }

    @Override
    public boolean isInitialized() {
        // Not read from metadata, so it stays true unless setInitialized changes it.
        return initialized;
    }

    public void setInitialized(boolean initialized) {
        this.initialized = initialized;
    }

    public float getDayTimeFraction() {
        return dayTimeFraction;
    }

    public float getDayTimePerTick() {
        return dayTimePerTick;
    }

    public void setDayTimeFraction(float dayTimeFraction) {
        this.dayTimeFraction = dayTimeFraction;
    }

    public void setDayTimePerTick(float dayTimePerTick) {
        this.dayTimePerTick = dayTimePerTick;
    }

    @Override
    public void fillCrashReportCategory(CrashReportCategory category, LevelHeightAccessor levelHeightAccessor) {
        super.fillCrashReportCategory(category, levelHeightAccessor);
        // Marks crash reports so a crash can be traced to a dimension using this class.
        category.setDetail("TrupeLevelData", true);
    }
}
