/*
 * Keeps world properties and anchors in two SQLite tables in the game database file. Each call
 * opens its own JDBC connection and closes it through try-with-resources. Every public method
 * first calls ensureSchema, which creates both tables once and then returns early on a flag. Loads
 * read whole tables into fresh maps keyed by world key or anchor id. Saves are upserts on the
 * primary key. Boolean settings are stored as the integers 0 and 1.
 */
package br.com.torsania.truperpg.world;

import br.com.torsania.truperpg.storage.TrupeServerPaths;

import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.level.GameType;

public final class WorldSqliteStore {
	/**
	 * Volatile so every thread sees the flag once it is set. Two threads racing past it both run
	 * the CREATE statements, which IF NOT EXISTS makes harmless.
	 */
	private static volatile boolean schemaReady;

	private WorldSqliteStore() {
	}

	/**
	 * The flag is set only after both statements succeed, so a failure makes the next call try
	 * again.
	 */
	public static void ensureSchema() throws SQLException {
		if (schemaReady) {
			return;
		}
		try (Connection conn = open();
				Statement stmt = conn.createStatement()) {
			// Column defaults apply only when an insert leaves a column out, and saveWorld always
			// binds all fifteen.
			stmt.execute(
					"""
							CREATE TABLE IF NOT EXISTS mv_worlds (
							  world_key TEXT PRIMARY KEY,
							  alias TEXT,
							  hidden INTEGER NOT NULL DEFAULT 0,
							  pvp INTEGER NOT NULL DEFAULT 1,
							  allow_flight INTEGER NOT NULL DEFAULT 0,
							  auto_load INTEGER NOT NULL DEFAULT 1,
							  spawn_x REAL,
							  spawn_y REAL,
							  spawn_z REAL,
							  spawn_yaw REAL DEFAULT 0,
							  spawn_pitch REAL DEFAULT 0,
							  spawn_dimension TEXT,
							  respawn_world TEXT,
							  gamemode TEXT,
							  entry_fee REAL NOT NULL DEFAULT 0
							)
							""");
			stmt.execute(
					"""
							CREATE TABLE IF NOT EXISTS mv_anchors (
							  anchor_id TEXT PRIMARY KEY,
							  world_key TEXT NOT NULL,
							  x REAL NOT NULL,
							  y REAL NOT NULL,
							  z REAL NOT NULL,
							  yaw REAL NOT NULL DEFAULT 0,
							  pitch REAL NOT NULL DEFAULT 0
							)
							""");
			schemaReady = true;
		}
	}

	/**
	 * world_key is the primary key, so each row lands under a distinct map key.
	 */
	public static Map<String, TrupeWorldProperties> loadWorlds() throws SQLException {
		ensureSchema();
		Map<String, TrupeWorldProperties> worlds = new HashMap<>();
		try (Connection conn = open();
				PreparedStatement ps = conn.prepareStatement("SELECT * FROM mv_worlds");
				ResultSet rs = ps.executeQuery()) {
			while (rs.next()) {
				TrupeWorldProperties props = readWorld(rs);
				worlds.put(props.worldKey(), props);
			}
		}
		return worlds;
	}

	/**
	 * Rows are keyed by anchor_id exactly as stored, with no change of case.
	 */
	public static Map<String, TrupeWorldAnchor> loadAnchors() throws SQLException {
		ensureSchema();
		Map<String, TrupeWorldAnchor> anchors = new HashMap<>();
		try (Connection conn = open();
				PreparedStatement ps = conn.prepareStatement("SELECT * FROM mv_anchors");
				ResultSet rs = ps.executeQuery()) {
			while (rs.next()) {
				TrupeWorldAnchor anchor = new TrupeWorldAnchor(
						rs.getString("anchor_id"),
						rs.getString("world_key"),
						rs.getDouble("x"),
						rs.getDouble("y"),
						rs.getDouble("z"),
						rs.getFloat("yaw"),
						rs.getFloat("pitch"));
				anchors.put(anchor.id(), anchor);
			}
		}
		return anchors;
	}

	/**
	 * ON CONFLICT rewrites every column except world_key, so saving the same key twice leaves a
	 * single row holding the latest values.
	 */
	public static void saveWorld(TrupeWorldProperties props) throws SQLException {
		ensureSchema();
		try (Connection conn = open();
				PreparedStatement ps = conn.prepareStatement(
						"""
								INSERT INTO mv_worlds (
								  world_key, alias, hidden, pvp, allow_flight, auto_load,
								  spawn_x, spawn_y, spawn_z, spawn_yaw, spawn_pitch, spawn_dimension,
								  respawn_world, gamemode, entry_fee
								) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)
								ON CONFLICT(world_key) DO UPDATE SET
								  alias = excluded.alias,
								  hidden = excluded.hidden,
								  pvp = excluded.pvp,
								  allow_flight = excluded.allow_flight,
								  auto_load = excluded.auto_load,
								  spawn_x = excluded.spawn_x,
								  spawn_y = excluded.spawn_y,
								  spawn_z = excluded.spawn_z,
								  spawn_yaw = excluded.spawn_yaw,
								  spawn_pitch = excluded.spawn_pitch,
								  spawn_dimension = excluded.spawn_dimension,
								  respawn_world = excluded.respawn_world,
								  gamemode = excluded.gamemode,
								  entry_fee = excluded.entry_fee
								""")) {
			ps.setString(1, props.worldKey());
			ps.setString(2, props.alias());
			ps.setInt(3, props.hidden() ? 1 : 0);
			ps.setInt(4, props.pvp() ? 1 : 0);
			ps.setInt(5, props.allowFlight() ? 1 : 0);
			ps.setInt(6, props.autoLoad() ? 1 : 0);
			// Without a spawn, zeros are written and spawn_dimension is left blank. readWorld
			// treats a blank dimension as no spawn, so hasSpawn stays false after a reload.
			if (props.hasSpawn()) {
				ps.setDouble(7, props.spawnX());
				ps.setDouble(8, props.spawnY());
				ps.setDouble(9, props.spawnZ());
				ps.setFloat(10, props.spawnYaw());
				ps.setFloat(11, props.spawnPitch());
				ps.setString(12, props.spawnDimension());
			} else {
				ps.setDouble(7, 0.0D);
				ps.setDouble(8, 0.0D);
				ps.setDouble(9, 0.0D);
				ps.setFloat(10, 0.0F);
				ps.setFloat(11, 0.0F);
				ps.setString(12, "");
			}
			ps.setString(13, props.respawnWorld());
			// The game mode is stored by its name, or null when unset. readWorld maps it back with
			// GameType.byName.
			ps.setString(14, props.gameMode() == null ? null : props.gameMode().getName());
			ps.setDouble(15, props.entryFee());
			ps.executeUpdate();
		}
	}

	/**
	 * The id is written as given. Lookups and deletes lowercase it first, so mixed-case ids are
	 * saved but cannot be found or removed by those paths.
	 */
	public static void saveAnchor(TrupeWorldAnchor anchor) throws SQLException {
		ensureSchema();
		try (Connection conn = open();
				PreparedStatement ps = conn.prepareStatement(
						"""
								INSERT INTO mv_anchors (anchor_id, world_key, x, y, z, yaw, pitch)
								VALUES (?, ?, ?, ?, ?, ?, ?)
								ON CONFLICT(anchor_id) DO UPDATE SET
								  world_key = excluded.world_key,
								  x = excluded.x,
								  y = excluded.y,
								  z = excluded.z,
								  yaw = excluded.yaw,
								  pitch = excluded.pitch
								""")) {
			ps.setString(1, anchor.id());
			ps.setString(2, anchor.worldKey());
			ps.setDouble(3, anchor.x());
			ps.setDouble(4, anchor.y());
			ps.setDouble(5, anchor.z());
			ps.setFloat(6, anchor.yaw());
			ps.setFloat(7, anchor.pitch());
			ps.executeUpdate();
		}
	}

	public static void deleteAnchor(String anchorId) throws SQLException {
		ensureSchema();
		try (Connection conn = open();
				PreparedStatement ps = conn.prepareStatement("DELETE FROM mv_anchors WHERE anchor_id = ?")) {
			// Matches only rows whose stored id equals the lowercased argument. An id that matches
			// no row deletes nothing and raises no error.
			ps.setString(1, anchorId.toLowerCase());
			ps.executeUpdate();
		}
	}

	private static TrupeWorldProperties readWorld(ResultSet rs) throws SQLException {
		TrupeWorldProperties props = new TrupeWorldProperties(rs.getString("world_key"));
		props.setAlias(rs.getString("alias"));
		// A flag counts as true only when the column holds exactly 1.
		props.setHidden(rs.getInt("hidden") == 1);
		props.setPvp(rs.getInt("pvp") == 1);
		props.setAllowFlight(rs.getInt("allow_flight") == 1);
		props.setAutoLoad(rs.getInt("auto_load") == 1);
		String spawnDimension = rs.getString("spawn_dimension");
		// Spawn columns are read only when a dimension is present. Otherwise the stored zeros are
		// ignored and the properties keep no spawn.
		if (spawnDimension != null && !spawnDimension.isBlank()) {
			props.setSpawn(
					rs.getDouble("spawn_x"),
					rs.getDouble("spawn_y"),
					rs.getDouble("spawn_z"),
					rs.getFloat("spawn_yaw"),
					rs.getFloat("spawn_pitch"),
					spawnDimension);
		}
		props.setRespawnWorld(rs.getString("respawn_world"));
		String gameMode = rs.getString("gamemode");
		if (gameMode != null && !gameMode.isBlank()) {
			props.setGameMode(GameType.byName(gameMode));
		}
		props.setEntryFee(rs.getDouble("entry_fee"));
		return props;
	}

	/**
	 * Opens a new connection on every call, using the absolute, normalized database path in a
	 * jdbc:sqlite URL.
	 */
	private static Connection open() throws SQLException {
		ensureDriver();
		Path dbPath = TrupeServerPaths.gameDatabasePath();
		return DriverManager.getConnection("jdbc:sqlite:" + dbPath.toAbsolutePath().normalize());
	}

	/**
	 * Loading the class lets the SQLite driver register itself with DriverManager. A missing
	 * driver becomes an SQLException, so the callers' SQL error handling also covers it.
	 */
	private static void ensureDriver() throws SQLException {
		try {
			Class.forName("org.sqlite.JDBC");
		} catch (ClassNotFoundException error) {
			throw new SQLException("Driver SQLite nao encontrado.", error);
		}
	}
}
