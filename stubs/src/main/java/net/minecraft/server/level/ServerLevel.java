// Stand-in for Minecraft's ServerLevel (net.minecraft.server.level): a Level run by a server, with its data, rules and chunk cache.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.function.BooleanSupplier;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.ProgressListener;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.dimension.LevelStem;
import net.minecraft.world.level.gamerules.GameRules;
import net.minecraft.world.level.storage.LevelData;
import net.minecraft.world.level.storage.LevelStorageSource;
import net.minecraft.world.level.storage.ServerLevelData;

public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final ServerLevelData levelData;
    private final boolean isDebug;
    private final boolean tickTime;
    private final GameRules gameRules = new GameRules();
    private final ServerChunkCache chunkSource = new ServerChunkCache(this);

    public ServerLevel(MinecraftServer server, Executor executor, LevelStorageSource.LevelStorageAccess storage,
            ServerLevelData levelData, ResourceKey<Level> dimension, LevelStem stem, boolean isDebug, long biomeZoomSeed,
            List<?> customSpawners, boolean tickTime) {
        super(dimension, server.registryAccess(), stem.type(), false);
        this.server = server;
        this.levelData = levelData;
        this.isDebug = isDebug;
        this.tickTime = tickTime;
        this.gameTime = levelData.getGameTime();
    }

    @Override
    public MinecraftServer getServer() {
        return server;
    }

    @Override
    public ServerLevelData getLevelData() {
        return levelData;
    }

    @Override
    public boolean isDebug() {
        return isDebug;
    }

    public ServerChunkCache getChunkSource() {
        return chunkSource;
    }

    public RecipeManager recipeAccess() {
        return server.getRecipeManager();
    }

    public GameRules getGameRules() {
        return gameRules;
    }

    public long getSeed() {
        return server.getWorldData().seed();
    }

    @Override
    public List<ServerPlayer> players() {
        List<ServerPlayer> players = new ArrayList<>();
        for (Player player : super.players()) {
            if (player instanceof ServerPlayer serverPlayer) {
                players.add(serverPlayer);
            }
        }
        return players;
    }

    public LevelData.RespawnData getRespawnData() {
        return levelData.getRespawnData();
    }

    public void setRespawnData(LevelData.RespawnData respawnData) {
        levelData.setRespawnData(respawnData);
    }

    public long getOverworldClockTime() {
        ServerLevel overworld = server.overworld();
        return (overworld != null ? overworld : this).getGameTime();
    }

    /**
     * Only advances the game time and ticks block entities, unlike Minecraft, which also ticks
     * weather, chunks and entities.
     */
    public void tick(BooleanSupplier hasTimeLeft) {
        if (tickTime) {
            gameTime++;
            levelData.setGameTime(gameTime);
        }
        tickBlockEntities();
    }

    // The stand-in keeps the level's blocks and entities in memory only: there are no chunks to write or storage to close.
    public void save(ProgressListener progress, boolean flush, boolean skipSave) {
    }

    public void close() {
    }

    /**
     * Only clears rain, unlike Minecraft, which also resets the rain and thunder timers and stops
     * thundering.
     */
    public void resetWeatherCycle() {
        raining = false;
    }

    /**
     * Sends no packets and always returns 0, unlike Minecraft, which sends the particles to nearby
     * players and returns how many it sent them to.
     */
    public int sendParticles(ParticleOptions particle, double x, double y, double z, int count,
            double xDist, double yDist, double zDist, double speed) {
        return 0;
    }
}
