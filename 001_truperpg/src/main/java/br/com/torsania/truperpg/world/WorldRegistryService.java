/*
 * Keeps world properties and named anchors in memory, backed by WorldSqliteStore, behind one
 * process-wide instance that get creates lazily or bind replaces. start loads both tables, then
 * adds a default entry for each loaded server level that has no row yet. Lookups only read the
 * maps. findWorld turns a loose token into properties, and resolveLevel turns that match into a
 * live ServerLevel. Save and delete change the map first, then the database.
 */
package br.com.torsania.truperpg.world;

import br.com.torsania.truperpg.TrupeRpg;

import java.sql.SQLException;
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
import net.minecraft.world.level.storage.LevelData;

public final class WorldRegistryService {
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

	public void start(MinecraftServer server) {
		try {
			// Clearing first makes a repeated start replace state instead of merging into it.
			worlds.clear();
			anchors.clear();
			// Stored rows are loaded before levels are imported, so importLevel keeps them and
			// adds only levels that are new. If either load throws, the error is logged, no level
			// is imported, and the maps hold nothing or only the worlds.
			worlds.putAll(WorldSqliteStore.loadWorlds());
			anchors.putAll(WorldSqliteStore.loadAnchors());
			for (ServerLevel level : server.getAllLevels()) {
				importLevel(level);
			}
			TrupeRpg.LOGGER.info("Multiverse Trupe: {} mundos e {} anchors carregados.", worlds.size(), anchors.size());
		} catch (SQLException error) {
			TrupeRpg.LOGGER.error("Falha ao carregar mundos Multiverse Trupe.", error);
		}
	}

	/**
	 * The respawn block is centred on X and Z: block (10, 64, -3) gives spawn (10.5, 64, -2.5),
	 * with the level's yaw and a pitch of zero. A failed save is logged, and the entry then lives
	 * only in memory until the next start.
	 */
	public void importLevel(ServerLevel level) {
		String key = dimensionKey(level);
		if (!worlds.containsKey(key)) {
			TrupeWorldProperties props = new TrupeWorldProperties(key);
			LevelData.RespawnData spawn = level.getRespawnData();
			props.setSpawn(
					spawn.pos().getX() + 0.5D,
					spawn.pos().getY(),
					spawn.pos().getZ() + 0.5D,
					spawn.yaw(),
					0.0F,
					key);
			worlds.put(key, props);
			try {
				WorldSqliteStore.saveWorld(props);
			} catch (SQLException error) {
				TrupeRpg.LOGGER.warn("Nao foi possivel salvar mundo importado {}.", key);
			}
		}
	}

	public static String dimensionKey(Level level) {
		Identifier id = level.dimension().identifier();
		return id.toString();
	}

	public Collection<TrupeWorldProperties> worlds() {
		return worlds.values();
	}

	/**
	 * Three passes, first match wins. The first is an exact map hit on the raw token. The second
	 * is a case-insensitive match on key or alias. The third is a key whose lowercase form ends
	 * with a colon plus the trimmed, lowercased token, so " The_Nether " finds
	 * "minecraft:the_nether". Within a pass, the order of HashMap iteration decides between
	 * several matches.
	 */
	public Optional<TrupeWorldProperties> findWorld(String token) {
		if (token == null || token.isBlank()) {
			return Optional.empty();
		}
		String normalized = token.trim().toLowerCase(Locale.ROOT);
		TrupeWorldProperties direct = worlds.get(token);
		if (direct != null) {
			return Optional.of(direct);
		}
		for (TrupeWorldProperties props : worlds.values()) {
			if (props.worldKey().equalsIgnoreCase(token) || props.alias().equalsIgnoreCase(token)) {
				return Optional.of(props);
			}
		}
		for (TrupeWorldProperties props : worlds.values()) {
			if (props.worldKey().toLowerCase(Locale.ROOT).endsWith(":" + normalized)) {
				return Optional.of(props);
			}
		}
		return Optional.empty();
	}

	public Optional<TrupeWorldProperties> properties(String worldKey) {
		return Optional.ofNullable(worlds.get(worldKey));
	}

	/**
	 * The id is lowercased before the lookup, while saveAnchor stores ids as given, so only
	 * anchors saved with lowercase ids are found here.
	 */
	public Optional<TrupeWorldAnchor> anchor(String id) {
		return Optional.ofNullable(anchors.get(id.toLowerCase(Locale.ROOT)));
	}

	/**
	 * Returns the live map, so edits made through it skip the database.
	 */
	public Map<String, TrupeWorldAnchor> anchors() {
		return anchors;
	}

	/**
	 * The map is updated before the write, so if the write throws, memory keeps the new properties
	 * and the database does not.
	 */
	public void saveWorld(TrupeWorldProperties props) throws SQLException {
		worlds.put(props.worldKey(), props);
		WorldSqliteStore.saveWorld(props);
	}

	public void saveAnchor(TrupeWorldAnchor anchor) throws SQLException {
		anchors.put(anchor.id(), anchor);
		WorldSqliteStore.saveAnchor(anchor);
	}

	public void deleteAnchor(String anchorId) throws SQLException {
		anchors.remove(anchorId.toLowerCase(Locale.ROOT));
		WorldSqliteStore.deleteAnchor(anchorId);
	}

	public Optional<ServerLevel> resolveLevel(MinecraftServer server, String worldKey) {
		Optional<TrupeWorldProperties> props = findWorld(worldKey);
		// A registry match supplies its full key. Otherwise the token itself is parsed, and an
		// invalid identifier or a dimension that is not loaded gives empty.
		String key = props.map(TrupeWorldProperties::worldKey).orElse(worldKey);
		Identifier id = Identifier.tryParse(key);
		if (id == null) {
			return Optional.empty();
		}
		ResourceKey<Level> resourceKey = ResourceKey.create(Registries.DIMENSION, id);
		ServerLevel level = server.getLevel(resourceKey);
		return Optional.ofNullable(level);
	}
}
