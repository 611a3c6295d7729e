// Stand-in for Minecraft's DedicatedServer (net.minecraft.server.dedicated): the server of a server folder, with its
// overworld, command tree and a server thread that ticks 20 times a second (ServerTickEvent pair) and runs the queued
// tasks; it fires the lifecycle events at start and stop.
package net.minecraft.server.dedicated;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.LockSupport;
import java.util.function.Consumer;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.permissions.PermissionSet;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.SimplePreparableReloadListener;
import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.dimension.LevelStem;
import net.minecraft.world.level.levelgen.FlatLevelSource;
import net.minecraft.world.level.levelgen.flat.FlatLevelGeneratorSettings;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraft.world.level.storage.LevelStorageSource;
import net.minecraft.world.level.storage.PrimaryLevelData;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.AddServerReloadListenersEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.level.LevelEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.server.ServerStartingEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

public class DedicatedServer extends MinecraftServer {
    private static final long TICK_NANOS = 50_000_000L;

    private final Consumer<Component> consoleOutput;
    private final Runnable afterTick;
    private final CompletableFuture<Void> started = new CompletableFuture<>();
    private final CompletableFuture<Void> stopped = new CompletableFuture<>();

    /** consoleOutput gets what is sent to the console; afterTick runs on the server thread after each tick. */
    public DedicatedServer(Path serverDir, RegistryAccess registryAccess, Consumer<Component> consoleOutput, Runnable afterTick) {
        // The world folder, seed, game mode and difficulty are fixed here, where the game's
        // dedicated server takes them from server.properties.
        this(new LevelStorageSource.LevelStorageAccess(serverDir.resolve("world")), new PrimaryLevelData(0L, GameType.SURVIVAL, Difficulty.NORMAL),
                registryAccess, consoleOutput, afterTick);
    }

    private DedicatedServer(LevelStorageSource.LevelStorageAccess storage, PrimaryLevelData data, RegistryAccess registryAccess,
            Consumer<Component> consoleOutput, Runnable afterTick) {
        super(storage, data, registryAccess, true);
        this.consoleOutput = consoleOutput;
        this.afterTick = afterTick;
        // Only one level is made, a flat overworld with no layers; the game's server also creates
        // the nether and the end.
        LevelStem stem = new LevelStem(Holder.direct(new DimensionType(-64, 384)),
                new FlatLevelSource(new FlatLevelGeneratorSettings(Optional.empty(), null, List.of())));
        addLevel(new ServerLevel(this, this::execute, storage, data, Level.OVERWORLD, stem, false, 0L, List.of(), true));
        // The host's data-driven registries: the overworld's stem under minecraft:overworld and the vanilla biomes.
        registryAccess.lookup(net.minecraft.core.registries.Registries.LEVEL_STEM)
                .ifPresent(stems -> stems.register(LevelStem.OVERWORLD.identifier(), stem));
        registryAccess.lookup(net.minecraft.core.registries.Registries.BIOME).ifPresent(biomes -> {
            biomes.register(net.minecraft.world.level.biome.Biomes.PLAINS.identifier(), new net.minecraft.world.level.biome.Biome());
            biomes.register(net.minecraft.world.level.biome.Biomes.THE_VOID.identifier(), new net.minecraft.world.level.biome.Biome());
        });
        try {
            Files.createDirectories(storage.getLevelPath(LevelResource.PLAYER_DATA_DIR));
        } catch (IOException error) {
            throw new UncheckedIOException(error);
        }
    }

    @Override
    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(consoleOutput::accept, this, null, new PermissionSet(4));
    }

    /** Starts the server thread and waits until ServerStartedEvent has been fired. */
    public void start() {
        running = true;
        serverThread = new Thread(this::runServer, "Server thread");
        serverThread.start();
        started.join();
    }

    /** Runs the task on the server thread and waits for it (at once when already there or once the server is gone). */
    public void runAndWait(Runnable task) {
        if (Thread.currentThread() == serverThread || stopped.isDone()) {
            task.run();
            return;
        }
        AtomicBoolean claimed = new AtomicBoolean();
        CompletableFuture<Void> done = new CompletableFuture<>();
        execute(() -> {
            if (claimed.compareAndSet(false, true)) {
                try {
                    task.run();
                    done.complete(null);
                } catch (Throwable error) {
                    done.completeExceptionally(error);
                }
            }
        });
        CompletableFuture.anyOf(done, stopped).join();
        if (!done.isDone() && claimed.compareAndSet(false, true)) {
            task.run();
            return;
        }
        done.join();
    }

    /** Lets n ticks pass and returns after the last one. */
    public void waitTicks(int n) {
        int target = getTickCount() + n;
        while (running && getTickCount() < target) {
            LockSupport.parkNanos(TICK_NANOS / 5);
        }
    }

    /** Stops the server (ServerStoppingEvent, players logged out) and waits for the server thread to end. */
    public void stop() {
        running = false;
        if (serverThread != null && Thread.currentThread() != serverThread) {
            stopped.join();
        }
    }

    // The server's data packs, before the start: every data/<namespace>/<path> file on the class path (the mod's own data
    // pack among them) goes into the resource manager, then the reload listeners the mod adds are run over it.
    private void loadServerResources() throws IOException, java.net.URISyntaxException {
        // Resources come only from data folders on the class path; the game's server loads them
        // from its pack repository, with the vanilla pack and the world's datapacks folder.
        java.util.Enumeration<java.net.URL> roots = DedicatedServer.class.getClassLoader().getResources("data");
        while (roots.hasMoreElements()) {
            java.net.URI root = roots.nextElement().toURI();
            java.nio.file.FileSystem jar = root.getScheme().equals("jar")
                    ? java.nio.file.FileSystems.newFileSystem(root, java.util.Map.of()) : null;
            try (java.util.stream.Stream<Path> files = Files.walk(Path.of(root))) {
                Path base = Path.of(root);
                for (Path file : files.filter(Files::isRegularFile).toList()) {
                    Path relative = base.relativize(file);
                    if (relative.getNameCount() < 2) {
                        continue;
                    }
                    Identifier id = Identifier.fromNamespaceAndPath(relative.getName(0).toString(),
                            relative.subpath(1, relative.getNameCount()).toString().replace('\\', '/'));
                    getResourceManager().getResources().putIfAbsent(id, new Resource(Files.readAllBytes(file)));
                }
            } finally {
                if (jar != null) {
                    jar.close();
                }
            }
        }
        AddServerReloadListenersEvent event = NeoForge.EVENT_BUS.post(new AddServerReloadListenersEvent());
        for (SimplePreparableReloadListener<?> listener : event.getListeners().values()) {
            listener.reload(getResourceManager());
        }
    }

    private void runServer() {
        try {
            ServerLifecycleHooks.setCurrentServer(this);
            loadServerResources();
            for (ServerLevel level : getAllLevels()) {
                NeoForge.EVENT_BUS.post(new LevelEvent.Load(level));
            }
            // No ServerAboutToStartEvent is posted, and RegisterCommandsEvent follows
            // ServerStartingEvent, whereas NeoForge posts it when the command tree is built with
            // the server's resources, before the levels load.
            NeoForge.EVENT_BUS.post(new ServerStartingEvent(this));
            NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(getCommands().getDispatcher()));
            NeoForge.EVENT_BUS.post(new ServerStartedEvent(this));
        } catch (Throwable error) {
            running = false;
            started.completeExceptionally(error);
            stopped.complete(null);
            return;
        }
        started.complete(null);
        long next = System.nanoTime();
        try {
            while (running) {
                tick();
                next += TICK_NANOS;
                long wait = next - System.nanoTime();
                if (wait > 0) {
                    LockSupport.parkNanos(wait);
                } else {
                    // A late tick only resets the schedule, so lost time is never made up; the
                    // game's server runs late ticks back to back and skips them, with a warning,
                    // only once it is far behind.
                    next = System.nanoTime();
                }
            }
        } catch (Throwable error) {
            running = false;
            error.printStackTrace();
        } finally {
            try {
                stopServer();
            } finally {
                stopped.complete(null);
            }
        }
    }

    private void tick() {
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Pre(this));
        tickServer();
        for (ServerLevel level : getAllLevels()) {
            level.tick(() -> true);
            for (Entity entity : level.getAllEntities()) {
                if (entity.isRemoved()) {
                    continue;
                }
                if (entity instanceof ServerPlayer player) {
                    tickPlayer(player);
                } else if (!NeoForge.EVENT_BUS.post(new EntityTickEvent.Pre(entity)).isCanceled()) {
                    entity.tick();
                    NeoForge.EVENT_BUS.post(new EntityTickEvent.Post(entity));
                }
            }
            for (Entity entity : level.getAllEntities()) {
                if (entity.isRemoved() && !(entity instanceof ServerPlayer)) {
                    level.removeEntity(entity);
                }
            }
        }
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(this));
        afterTick.run();
    }

    // A player ticks with its connection: what goes wrong there costs that player its connection, not the server.
    private void tickPlayer(ServerPlayer player) {
        try {
            NeoForge.EVENT_BUS.post(new PlayerTickEvent.Pre(player));
            player.tick();
            NeoForge.EVENT_BUS.post(new PlayerTickEvent.Post(player));
        } catch (RuntimeException error) {
            System.err.println("Failed to handle packet for " + player.getGameProfile().name() + ": " + error);
            error.printStackTrace();
            player.connection.disconnect(Component.literal("Internal server error"));
        }
    }

    private void stopServer() {
        // Nothing is saved and no ServerStoppedEvent follows; the game's server saves the players
        // and levels while stopping, and NeoForge then posts ServerStoppedEvent.
        NeoForge.EVENT_BUS.post(new ServerStoppingEvent(this));
        for (ServerPlayer player : List.copyOf(getPlayerList().getPlayers())) {
            player.connection.disconnect(Component.literal("Server closed"));
            logOut(player);
        }
        for (ServerLevel level : getAllLevels()) {
            NeoForge.EVENT_BUS.post(new LevelEvent.Unload(level));
        }
        afterTick.run();
        ServerLifecycleHooks.setCurrentServer(null);
    }

    /** What the host does when a player's connection ends: the logout event, then the player leaves list and level. */
    public void logOut(ServerPlayer player) {
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
        getPlayerList().getPlayers().remove(player);
        player.level().removeEntity(player);
    }
}
