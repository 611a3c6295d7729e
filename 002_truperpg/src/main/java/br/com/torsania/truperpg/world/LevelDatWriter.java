/*
 * Builds and writes a per-dimension level.dat as GZip-compressed NBT from a level's in-memory
 * data. ensure writes only when the file is absent, while sync always overwrites it. Both find the
 * folder through dimensionFolder and then call the level-based write. That write collects spawn,
 * game time, day time, game mode, difficulty and the initialized flag, then hands them to the
 * explicit-value write. The explicit write backs up any existing level.dat to level.dat_old and
 * takes DataVersion from the main world's level.dat when it can be read.
 */
package br.com.torsania.truperpg.world;

import br.com.torsania.truperpg.TrupeRpg;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

import net.minecraft.SharedConstants;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Difficulty;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.storage.LevelData;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraft.world.level.storage.ServerLevelData;

/**
 * Grava o level.dat de cada dimensao a partir do LevelData em memoria, guardando uma copia do anterior em
 * level.dat_old.
 */
public final class LevelDatWriter {

    private LevelDatWriter() {}

    /** Diretorio persistido da dimensao do {@code level}, independente do level.dat existir ou nao. Nulo se nao deduzivel. */
    public static Path dimensionFolder(ServerLevel level) {
        // Without a server there is no world root to resolve against, so callers treat the null
        // result as "nothing written".
        if (level.getServer() == null) {
            return null;
        }
        // The folder comes from the dimension key and the world root, so it can be computed before
        // anything exists on disk.
        return DimensionType.getStorageFolder(level.dimension(), level.getServer().getWorldPath(LevelResource.ROOT));
    }

    /** Garante que a dimensao do {@code level} tenha level.dat (cria apenas se ausente). Nao sobrescreve um existente. */
    public static boolean ensure(ServerLevel level) {
        Path folder = dimensionFolder(level);
        if (folder == null) {
            return false;
        }
        // An existing file is left untouched and reported as false, the same result as a failure.
        if (Files.exists(folder.resolve("level.dat"))) {
            return false;
        }
        return write(level, folder);
    }

    /** Carimba o level.dat desta dimensao agora (sobrescreve), com o Time/DayTime/spawn mais recentes. */
    public static boolean sync(ServerLevel level) {
        Path folder = dimensionFolder(level);
        if (folder == null) {
            return false;
        }
        return write(level, folder);
    }

    /**
     * Grava level.dat para a dimensao do {@code level} com spawn, Time, DayTime, modo de jogo e dificuldade.
     */
    public static boolean write(ServerLevel level, Path folder) {
        LevelData levelData = level.getLevelData();
        BlockPos spawn = level.getRespawnData().pos();
        long gameTime = level.getGameTime();
        // Only TrupeLevelData carries a day fraction; other level data writes DayTime 0. The
        // fraction is scaled to 24000 units and wrapped with floorMod, so 0.25 gives 6000, 1.5
        // gives 36000 and then 12000, and -0.25 gives -6000 and then 18000.
        float dayFraction = levelData instanceof TrupeLevelData trupe ? trupe.getDayTimeFraction() : 0.0F;
        long dayTime = Math.floorMod((long) (dayFraction * 24000L), 24000L);
        // These defaults stay in effect when the level data is not a ServerLevelData.
        GameType gameType = GameType.SURVIVAL;
        Difficulty difficulty = Difficulty.NORMAL;
        boolean initialized = true;
        if (levelData instanceof ServerLevelData sld) {
            // Null game type or difficulty falls back to survival or normal, so the later getId
            // calls never see null.
            gameType = sld.getGameType() != null ? sld.getGameType() : GameType.SURVIVAL;
            difficulty = sld.getDifficulty() != null ? sld.getDifficulty() : Difficulty.NORMAL;
            initialized = sld.isInitialized();
        }
        return write(level.getServer(), folder, level.dimension(), spawn, gameTime, dayTime, gameType, difficulty, initialized);
    }

    public static boolean write(MinecraftServer server, Path folder, ResourceKey<Level> dimension, BlockPos spawn, long gameTime,
            long dayTime, GameType gameType, Difficulty difficulty, boolean initialized) {
        try {
            Files.createDirectories(folder);
            Path levelDat = folder.resolve("level.dat");
            Path levelDatOld = folder.resolve("level.dat_old");

            // The old file is copied before writeCompressed replaces it, and REPLACE_EXISTING
            // keeps only one generation of backup.
            if (Files.exists(levelDat)) {
                Files.copy(levelDat, levelDatOld, StandardCopyOption.REPLACE_EXISTING);
            }

            CompoundTag data = new CompoundTag();
            // The DataVersion follows the main world's file, so dimension files match the world's
            // save format.
            data.putInt("DataVersion", resolveDataVersion(server));
            data.putInt("SpawnX", spawn.getX());
            data.putInt("SpawnY", spawn.getY());
            data.putInt("SpawnZ", spawn.getZ());
            data.putLong("Time", gameTime);
            data.putLong("DayTime", dayTime);
            data.putInt("GameType", gameType.getId());
            data.putByte("Difficulty", (byte) difficulty.getId());
            data.putBoolean("initialized", initialized);

            // The spawn compound repeats the coordinates as an int array next to the dimension id,
            // with yaw and pitch fixed at zero.
            CompoundTag spawnTag = new CompoundTag();
            spawnTag.putString("dimension", dimension.identifier().toString());
            spawnTag.putIntArray("pos", new int[] {spawn.getX(), spawn.getY(), spawn.getZ()});
            spawnTag.putFloat("yaw", 0.0F);
            spawnTag.putFloat("pitch", 0.0F);
            data.put("spawn", spawnTag);

            CompoundTag root = new CompoundTag();
            // The fields are nested under "Data", the same layout resolveDataVersion reads back
            // from the main file.
            root.put("Data", data);

            NbtIo.writeCompressed(root, levelDat);
            TrupeRpg.LOGGER.info("level.dat escrito para dimensao {} em {}", dimension.identifier(), levelDat);
            return true;
        } catch (Exception error) {
            TrupeRpg.LOGGER.error("Falha ao escrever level.dat em {}: {}", folder, error.getMessage());
            return false;
        }
    }

    /**
     * Without a server this returns 0. If the main file cannot be read, or has no "Data" compound,
     * it uses the running game's data version. If "Data" exists but lacks DataVersion, it returns
     * 0.
     */
    private static int resolveDataVersion(MinecraftServer server) {
        if (server == null) {
            return 0;
        }
        Path mainLevelDat = server.getWorldPath(LevelResource.ROOT).resolve("level.dat");
        if (Files.exists(mainLevelDat)) {
            try {
                CompoundTag root = NbtIo.readCompressed(mainLevelDat, NbtAccounter.unlimitedHeap());
                CompoundTag data = root.getCompound("Data").orElse(null);
                if (data != null) {
                    return data.getInt("DataVersion").orElse(0);
                }
            } catch (Exception ignored) {
                // Usa versao corrente a seguir.
            }
        }
        return SharedConstants.getCurrentVersion().dataVersion().version();
    }
}
