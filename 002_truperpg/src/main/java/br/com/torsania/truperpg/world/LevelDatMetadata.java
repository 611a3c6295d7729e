/*
 * Immutable holder for the values LevelDatReader pulls out of a dimension's level.dat; it stores
 * whatever it is given without checks. When that reader builds it, spawn, difficulty and gameType
 * may be null for missing tags, while gameTime and dayTimeFraction fall back to 0.
 */
package br.com.torsania.truperpg.world;

import net.minecraft.core.BlockPos;
import net.minecraft.world.Difficulty;
import net.minecraft.world.level.GameType;

/** Metadados lidos do level.dat (NBT) de uma dimensao. */
public final class LevelDatMetadata {
    private final BlockPos spawn;
    private final long gameTime;
    /**
     * As computed by LevelDatReader, this is a fraction of the day cycle in [0,1), not a tick
     * count.
     */
    private final float dayTimeFraction;
    private final Difficulty difficulty;
    private final GameType gameType;

    public LevelDatMetadata(
            BlockPos spawn,
            long gameTime,
            float dayTimeFraction,
            Difficulty difficulty,
            GameType gameType) {
        this.spawn = spawn;
        this.gameTime = gameTime;
        this.dayTimeFraction = dayTimeFraction;
        this.difficulty = difficulty;
        this.gameType = gameType;
    }

    public BlockPos spawn() {
        return spawn;
    }

    public long gameTime() {
        return gameTime;
    }

    public float dayTimeFraction() {
        return dayTimeFraction;
    }

    public Difficulty difficulty() {
        return difficulty;
    }

    public GameType gameType() {
        return gameType;
    }
}
