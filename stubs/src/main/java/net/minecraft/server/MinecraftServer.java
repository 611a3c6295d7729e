// Stand-in for Minecraft's MinecraftServer (net.minecraft.server): levels by key, players, world folder and a task queue.
package net.minecraft.server;

import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.server.permissions.PermissionSet;
import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraft.world.level.storage.LevelStorageSource;
import net.minecraft.world.level.storage.WorldData;

public class MinecraftServer {
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    // Read by type, through reflection, by the mod's world creation (the host's executor for a new level).
    private final Executor executor = tasks::add;
    private final LevelStorageSource.LevelStorageAccess storageSource;
    private final WorldData worldData;
    private final RegistryAccess registryAccess;
    private final ResourceManager resourceManager = new ResourceManager();
    private final RecipeManager recipeManager = new RecipeManager();
    private final PlayerList playerList = new PlayerList(this);
    private final ServerScoreboard scoreboard = new ServerScoreboard(this);
    private final Commands commands = new Commands();
    private final boolean dedicated;
    private int tickCount;
    protected volatile boolean running;
    protected Thread serverThread;

    /**
     * The game's constructor also takes its thread, pack repository, world stem and services; here
     * only the storage, world data, registries and the dedicated flag are given.
     */
    public MinecraftServer(LevelStorageSource.LevelStorageAccess storageSource, WorldData worldData,
            RegistryAccess registryAccess, boolean dedicated) {
        this.storageSource = storageSource;
        this.worldData = worldData;
        this.registryAccess = registryAccess;
        this.dedicated = dedicated;
    }

    protected void addLevel(ServerLevel level) {
        levels.put(level.dimension(), level);
    }

    // As the host's: on the server thread the task runs at once; from another thread it waits for the next drain.
    public void execute(Runnable task) {
        if (Thread.currentThread() == serverThread) {
            task.run();
        } else {
            tasks.add(task);
        }
    }

    // Queued to run at a later drain of the task queue, never at once.
    public void schedule(TickTask task) {
        tasks.add(task);
    }

    // A queued task that fails is logged, as the host's task loop does, and the server goes on.
    public void tickServer() {
        // A tick here only runs the queued tasks and counts itself; the game's tickServer ticks
        // the levels and the players' connections, and its queued tasks run between ticks instead.
        for (Runnable task; (task = tasks.poll()) != null; ) {
            try {
                task.run();
            } catch (RuntimeException error) {
                System.err.println("Error executing task on Server: " + error);
                error.printStackTrace();
            }
        }
        tickCount++;
    }

    public CommandSourceStack createCommandSourceStack() {
        // This console source has no level and writes to standard output; the game's is placed in
        // the overworld at its spawn and logs what it is sent.
        return new CommandSourceStack(message -> System.out.println(message.getString()), this, null, new PermissionSet(4));
    }

    public int getTickCount() {
        return tickCount;
    }

    public boolean isRunning() {
        return running;
    }

    public Commands getCommands() {
        return commands;
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    public ServerScoreboard getScoreboard() {
        return scoreboard;
    }

    public RegistryAccess registryAccess() {
        return registryAccess;
    }

    public ResourceManager getResourceManager() {
        return resourceManager;
    }

    public RecipeManager getRecipeManager() {
        return recipeManager;
    }

    public WorldData getWorldData() {
        return worldData;
    }

    public ServerLevel getLevel(ResourceKey<Level> key) {
        return levels.get(key);
    }

    public ServerLevel overworld() {
        return levels.get(Level.OVERWORLD);
    }

    public Iterable<ServerLevel> getAllLevels() {
        return levels.values();
    }

    public Path getWorldPath(LevelResource resource) {
        return storageSource.getLevelPath(resource);
    }

    public boolean isDedicatedServer() {
        return dedicated;
    }

    public int getAbsoluteMaxWorldSize() {
        return 29999984;
    }

    public boolean isUnderSpawnProtection(ServerLevel level, BlockPos pos, Player player) {
        return false;
    }
}
