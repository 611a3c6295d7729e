/*
 * Keeps one shared registry of world properties, keyed by world key, and teleport anchors, keyed
 * by id. Both are held in memory and written through to `WorldSqliteStore` on each save. `start`
 * must run once the server's levels exist. It reloads both maps from the store, registers any
 * loaded level not yet known, then loads registered dimensions whose folder exists on disk.
 * `findWorld` turns user input such as a full key, alias or short name into properties, and
 * `resolveLevel` turns such input into a loaded ServerLevel. At most one world should carry the
 * join-spawn flag; `setJoinSpawnWorld` clears the others.
 */
package br.com.torsania.truperpg.world;

import br.com.torsania.truperpg.TrupeConfig;
import br.com.torsania.truperpg.TrupeRpg;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.storage.LevelData;
import net.minecraft.world.level.storage.LevelResource;

public final class WorldRegistryService {
    /**
     * Created on the first call to `get`; `bind` replaces it, and every later `get` returns the
     * bound object.
     */
    private static WorldRegistryService instance;

    private final Map<String, TrupeWorldProperties> worlds = new HashMap<>();
    private final Map<String, TrupeWorldAnchor> anchors = new HashMap<>();

    private WorldRegistryService() {
    }

    public static WorldRegistryService get() {
        if (instance == null) {
            instance = new WorldRegistryService();
        }
        return instance;
    }

    public static void bind(WorldRegistryService service) {
        instance = service;
    }

    /**
     * Both maps are cleared first, so a repeated call replaces rather than merges. A store failure
     * skips every later step, leaving the maps filled only as far as loading got.
     */
    public void start(MinecraftServer server) {
        try {
            worlds.clear();
            anchors.clear();
            worlds.putAll(WorldSqliteStore.loadWorlds());
            anchors.putAll(WorldSqliteStore.loadAnchors());
            // Levels already loaded are registered before the disk scan, so the scan finds them in
            // the map and skips them unless they can be reloaded.
            for (ServerLevel level : server.getAllLevels()) {
                importLevel(level);
            }
            loadUnloadedWorlds(server);
            TrupeRpg.LOGGER.info("Multiverse Trupe: {} mundos e {} anchors carregados.", worlds.size(), anchors.size());
        } catch (SQLException error) {
            TrupeRpg.LOGGER.error("Falha ao carregar mundos Multiverse Trupe.", error);
        }
    }

    private void loadUnloadedWorlds(MinecraftServer server) {
        // Loops over a copy of the values, so the map may change while dimensions load without
        // breaking the loop.
        for (TrupeWorldProperties props : new ArrayList<>(worlds.values())) {
            String key = props.worldKey();
            if (WorldCreationService.isProtectedDimension(key)) continue;
            if (DynamicLevelBootstrap.isForeignModDimension(key)) {
                TrupeRpg.LOGGER.debug("Ignorando dimensao de outro mod no carregamento automatico: {}", key);
                continue;
            }
            // Unparsable keys and keys with no dimension folder under the world save are skipped.
            // A level that is already loaded is reloaded only when `canReload` allows it and is
            // otherwise left alone.
            Identifier id = Identifier.tryParse(key);
            if (id == null) continue;
            ResourceKey<Level> levelKey = ResourceKey.create(Registries.DIMENSION, id);
            Path dimFolder = DimensionType.getStorageFolder(levelKey, server.getWorldPath(LevelResource.ROOT));
            if (!Files.isDirectory(dimFolder)) continue;
            ServerLevel existing = server.getLevel(levelKey);
            if (existing != null && WorldCreationService.canReload(existing, key)) {
                TrupeRpg.LOGGER.info("Recarregando dimensao registrada com dados antigos: {}", key);
                WorldCreationService.reloadDimension(server, levelKey);
                continue;
            }
            if (existing != null) continue;
            TrupeRpg.LOGGER.info("Carregando dimensao registrada: {} (pasta: {})", key, dimFolder);
            WorldCreationService.loadExistingDimension(server, levelKey);
        }
    }

    /**
     * Protected, foreign-mod and already registered dimensions are ignored. The new entry takes
     * the level's respawn block centred on X and Z with pitch 0; for example, block (0, 70, 0) is
     * stored as (0.5, 70, 0.5). If the store write fails, only a warning is logged and the entry
     * stays in memory.
     */
    public void importLevel(ServerLevel level) {
        String key = dimensionKey(level);
        if (WorldCreationService.isProtectedDimension(key)) return;
        if (DynamicLevelBootstrap.isForeignModDimension(key)) return;
        if (worlds.containsKey(key)) return;
        TrupeWorldProperties props = new TrupeWorldProperties(key);
        LevelData.RespawnData spawn = level.getRespawnData();
        props.setSpawn(spawn.pos().getX() + 0.5D, spawn.pos().getY(), spawn.pos().getZ() + 0.5D,
                spawn.yaw(), 0.0F, key);
        worlds.put(key, props);
        try {
            WorldSqliteStore.saveWorld(props);
        } catch (SQLException error) {
            TrupeRpg.LOGGER.warn("Nao foi possivel salvar mundo importado {}.", key);
        }
    }

    public static String dimensionKey(Level level) {
        Identifier id = level.dimension().identifier();
        return id.toString();
    }

    /**
     * Returns the live values of the map, so changes to the registry show through it.
     */
    public Collection<TrupeWorldProperties> worlds() {
        return worlds.values();
    }

    /**
     * Lookup runs in three passes. First comes a map lookup with the token exactly as given. Next
     * is a case-insensitive match on key or alias, taking the first hit in HashMap order. Last is
     * a match on the part after a colon, using the trimmed, lower-cased token; for example, "
     * Lobby " matches "truperpg:lobby".
     */
    public Optional<TrupeWorldProperties> findWorld(String token) {
        if (token == null || token.isBlank()) return Optional.empty();
        String normalized = token.trim().toLowerCase(Locale.ROOT);
        TrupeWorldProperties direct = worlds.get(token);
        if (direct != null) return Optional.of(direct);
        for (TrupeWorldProperties props : worlds.values()) {
            if (props.worldKey().equalsIgnoreCase(token)) return Optional.of(props);
            if (props.alias().equalsIgnoreCase(token)) return Optional.of(props);
        }
        for (TrupeWorldProperties props : worlds.values()) {
            if (props.worldKey().toLowerCase(Locale.ROOT).endsWith(":" + normalized)) return Optional.of(props);
        }
        return Optional.empty();
    }

    public Optional<TrupeWorldProperties> properties(String worldKey) {
        return Optional.ofNullable(worlds.get(worldKey));
    }

    /**
     * The id is lower-cased before lookup, so a null id throws.
     */
    public Optional<TrupeWorldAnchor> anchor(String id) {
        return Optional.ofNullable(anchors.get(id.toLowerCase(Locale.ROOT)));
    }

    /**
     * This is the live map, not a copy.
     */
    public Map<String, TrupeWorldAnchor> anchors() {
        return anchors;
    }

    public void saveWorld(TrupeWorldProperties props) throws SQLException {
        worlds.put(props.worldKey(), props);
        WorldSqliteStore.saveWorld(props);
    }

    /**
     * Only the in-memory entry is removed; the store is left as it is.
     */
    public void removeWorld(String worldKey) {
        worlds.remove(worldKey);
    }

    /**
     * Each other flagged world is unflagged and saved one by one before this world is flagged and
     * saved, leaving a single flagged entry.
     */
    public void setJoinSpawnWorld(TrupeWorldProperties props) throws SQLException {
        for (TrupeWorldProperties world : worlds.values()) {
            if (world.joinSpawn() && !world.worldKey().equals(props.worldKey())) {
                world.setJoinSpawn(false);
                WorldSqliteStore.saveWorld(world);
            }
        }
        props.setJoinSpawn(true);
        saveWorld(props);
    }

    /**
     * A flagged world wins over the config option. The configured name goes through `findWorld`,
     * so an alias or short name works there too.
     */
    public Optional<TrupeWorldProperties> joinSpawnWorld() {
        for (TrupeWorldProperties world : worlds.values()) {
            if (world.joinSpawn()) return Optional.of(world);
        }
        String configured = TrupeConfig.JOIN_SPAWN_WORLD.get();
        if (configured != null && !configured.isBlank()) {
            return findWorld(configured.trim());
        }
        return Optional.empty();
    }

    public Optional<WorldDestination> joinSpawnDestination(MinecraftServer server) {
        Optional<TrupeWorldProperties> world = joinSpawnWorld();
        if (world.isEmpty()) return Optional.empty();
        return WorldDestination.fromWorldSpawn(this, server, world.get());
    }

    public void saveAnchor(TrupeWorldAnchor anchor) throws SQLException {
        anchors.put(anchor.id(), anchor);
        WorldSqliteStore.saveAnchor(anchor);
    }

    public void deleteAnchor(String anchorId) throws SQLException {
        anchors.remove(anchorId.toLowerCase(Locale.ROOT));
        WorldSqliteStore.deleteAnchor(anchorId);
    }

    /**
     * The token is first resolved to a registered key. If none matches, the token itself is used
     * as the dimension id. Only levels the server already has loaded are returned.
     */
    public Optional<ServerLevel> resolveLevel(MinecraftServer server, String worldKey) {
        Optional<TrupeWorldProperties> props = findWorld(worldKey);
        String key = props.map(TrupeWorldProperties::worldKey).orElse(worldKey);
        Identifier id = Identifier.tryParse(key);
        if (id == null) return Optional.empty();
        ResourceKey<Level> resourceKey = ResourceKey.create(Registries.DIMENSION, id);
        ServerLevel level = server.getLevel(resourceKey);
        return Optional.ofNullable(level);
    }
}
