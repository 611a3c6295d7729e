/*
 * Reads a dimension folder's level.dat as compressed NBT and turns its Data compound into a
 * LevelDatMetadata. A missing file, a missing Data compound, and any read or parse exception all
 * produce null instead of throwing. Exceptions are logged at debug level.
 */
package br.com.torsania.truperpg.world;

import br.com.torsania.truperpg.TrupeRpg;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.world.Difficulty;
import net.minecraft.world.level.GameType;

public final class LevelDatReader {
    private LevelDatReader() {
    }

    public static LevelDatMetadata read(Path dimensionFolder) {
        Path levelDat = dimensionFolder.resolve("level.dat");
        if (!Files.exists(levelDat)) {
            return null;
        }
        try {
            // NbtAccounter.unlimitedHeap places no size cap on the read.
            CompoundTag root = NbtIo.readCompressed(levelDat, NbtAccounter.unlimitedHeap());
            CompoundTag data = root.getCompound("Data").orElse(null);
            if (data == null) {
                return null;
            }

            BlockPos spawn = readSpawn(data);
            // Missing Time or DayTime tags count as 0.
            long gameTime = data.getLong("Time").orElse(0L);
            long dayTime = data.getLong("DayTime").orElse(0L);
            // A day is 24000 ticks, so DayTime 30000 gives 6000 / 24000 = 0.25; the remainder
            // drops the whole days already passed.
            float dayFraction = (dayTime % 24000L) / 24000.0f;
            Difficulty difficulty = readDifficulty(data);
            GameType gameType = readGameType(data);

            return new LevelDatMetadata(spawn, gameTime, dayFraction, difficulty, gameType);
        } catch (Exception error) {
            TrupeRpg.LOGGER.debug("Nao foi possivel ler level.dat de {}: {}", dimensionFolder, error.getMessage());
            return null;
        }
    }

    /** Coordenadas de spawn do level.dat, ou null se ausentes. */
    public static int[] readSpawnCoords(Path dimensionFolder) {
        // Goes through read, so a missing file, a failed read and an absent spawn all return null.
        LevelDatMetadata metadata = read(dimensionFolder);
        if (metadata == null || metadata.spawn() == null) {
            return null;
        }
        BlockPos spawn = metadata.spawn();
        return new int[]{spawn.getX(), spawn.getY(), spawn.getZ()};
    }

    private static BlockPos readSpawn(CompoundTag data) {
        Optional<Integer> xOpt = data.getInt("SpawnX");
        Optional<Integer> yOpt = data.getInt("SpawnY");
        Optional<Integer> zOpt = data.getInt("SpawnZ");
        // Spawn needs all three tags; if any one is missing, the whole spawn is null.
        if (xOpt.isEmpty() || yOpt.isEmpty() || zOpt.isEmpty()) {
            return null;
        }
        return new BlockPos(xOpt.get(), yOpt.get(), zOpt.get());
    }

    private static Difficulty readDifficulty(CompoundTag data) {
        // Difficulty is read as a byte tag, while GameType below is read as an int tag; either one
        // being absent gives null.
        Optional<Byte> byteOpt = data.getByte("Difficulty");
        if (byteOpt.isPresent()) {
            return Difficulty.byId(byteOpt.get());
        }
        return null;
    }

    private static GameType readGameType(CompoundTag data) {
        Optional<Integer> typeOpt = data.getInt("GameType");
        if (typeOpt.isEmpty()) {
            return null;
        }
        return GameType.byId(typeOpt.get());
    }
}
