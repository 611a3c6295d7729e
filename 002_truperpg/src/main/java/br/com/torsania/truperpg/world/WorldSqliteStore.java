/*
 * Persists per-world settings and named anchor positions in an SQLite database, using two tables,
 * mv_worlds and mv_anchors, at the path given by TrupeServerPaths.gameDatabasePath(). Every public
 * load, save and delete method first calls ensureSchema, which creates the tables and adds later
 * columns once per database path. Each of those methods then opens a fresh JDBC connection through
 * open() and closes it with try-with-resources. Saves are upserts keyed on each table's primary
 * key, and readWorld turns a row back into TrupeWorldProperties, falling back to defaults for
 * later columns that cannot be read.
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

import net.minecraft.world.Difficulty;
import net.minecraft.world.level.GameType;

public final class WorldSqliteStore {
    /**
     * Read without a lock, so two threads may both run the schema steps. Each step tolerates a
     * repeat run: the CREATEs use IF NOT EXISTS and failed ALTERs are ignored.
     */
    // The database the schema was made in: a second world started in the same JVM has its own.
    private static volatile java.nio.file.Path schemaReady;

    private WorldSqliteStore() {
    }

    public static void ensureSchema() throws SQLException {
        // Returns early only when the current path is the one last prepared. schemaReady is
        // assigned at the very end, so if any step throws it stays unchanged and the whole schema
        // run is retried on the next call.
        if (TrupeServerPaths.gameDatabasePath().equals(schemaReady)) {
            return;
        }
        try (Connection conn = open(); Statement stmt = conn.createStatement()) {
            stmt.execute("""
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
                  entry_fee REAL NOT NULL DEFAULT 0,
                  join_spawn INTEGER NOT NULL DEFAULT 0
                )
                """);
            // Must run after the CREATE. On a table just made, join_spawn already exists, so the
            // ALTER fails and the failure is ignored; a table made before that column existed gets
            // the column added here.
            ensureJoinSpawnColumn(stmt);
            ensureNewColumns(stmt);
            stmt.execute("""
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
            schemaReady = TrupeServerPaths.gameDatabasePath();
        }
    }

    private static void ensureJoinSpawnColumn(Statement stmt) throws SQLException {
        try {
            stmt.execute("ALTER TABLE mv_worlds ADD COLUMN join_spawn INTEGER NOT NULL DEFAULT 0");
        } catch (SQLException ignored) {
            // coluna ja existe
        }
    }

    /**
     * Each ALTER runs in its own try, so a column that is already present stops only its own
     * statement and the remaining migrations still run; no exception leaves this method.
     */
    private static void ensureNewColumns(Statement stmt) {
        String[] migrations = {
            "ALTER TABLE mv_worlds ADD COLUMN difficulty TEXT",
            "ALTER TABLE mv_worlds ADD COLUMN allow_weather INTEGER NOT NULL DEFAULT 1",
            "ALTER TABLE mv_worlds ADD COLUMN mob_spawning INTEGER NOT NULL DEFAULT 1",
            "ALTER TABLE mv_worlds ADD COLUMN player_limit INTEGER NOT NULL DEFAULT -1",
            "ALTER TABLE mv_worlds ADD COLUMN world_type TEXT DEFAULT 'normal'",
            "ALTER TABLE mv_worlds ADD COLUMN portal_form TEXT DEFAULT 'all'"
        };
        for (String sql : migrations) {
            try {
                stmt.execute(sql);
            } catch (SQLException ignored) {
                // coluna ja existe
            }
        }
    }

    /**
     * Reads every row of mv_worlds into a map keyed by each loaded world's worldKey(). An empty
     * table gives an empty map, never null.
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
     * Follows the same pattern as loadWorlds, building a map keyed by each anchor's id().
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
                    rs.getFloat("pitch")
                );
                anchors.put(anchor.id(), anchor);
            }
        }
        return anchors;
    }

    /**
     * Inserts a row, or, when world_key already exists, overwrites every other column with the new
     * values, so a save always replaces the whole stored row. The 22 placeholders are bound in the
     * column order listed in the INSERT.
     */
    public static void saveWorld(TrupeWorldProperties props) throws SQLException {
        ensureSchema();
        try (Connection conn = open();
                PreparedStatement ps = conn.prepareStatement("""
                    INSERT INTO mv_worlds (
                      world_key, alias, hidden, pvp, allow_flight, auto_load,
                      spawn_x, spawn_y, spawn_z, spawn_yaw, spawn_pitch, spawn_dimension,
                      respawn_world, gamemode, entry_fee, join_spawn,
                      difficulty, allow_weather, mob_spawning, player_limit, world_type, portal_form
                    ) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)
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
                      entry_fee = excluded.entry_fee,
                      join_spawn = excluded.join_spawn,
                      difficulty = excluded.difficulty,
                      allow_weather = excluded.allow_weather,
                      mob_spawning = excluded.mob_spawning,
                      player_limit = excluded.player_limit,
                      world_type = excluded.world_type,
                      portal_form = excluded.portal_form
                    """)) {
            ps.setString(1, props.worldKey());
            ps.setString(2, props.alias());
            // Booleans are stored as 1 or 0, and readWorld treats only 1 as true.
            ps.setInt(3, props.hidden() ? 1 : 0);
            ps.setInt(4, props.pvp() ? 1 : 0);
            ps.setInt(5, props.allowFlight() ? 1 : 0);
            ps.setInt(6, props.autoLoad() ? 1 : 0);
            if (props.hasSpawn()) {
                ps.setDouble(7, props.spawnX());
                ps.setDouble(8, props.spawnY());
                ps.setDouble(9, props.spawnZ());
                ps.setFloat(10, props.spawnYaw());
                ps.setFloat(11, props.spawnPitch());
                ps.setString(12, props.spawnDimension());
            } else {
                // Without a spawn, the coordinates are written as zeros and spawn_dimension as an
                // empty string. Because readWorld skips setSpawn when that column is blank, the
                // world loads back with no spawn rather than a spawn at 0,0,0.
                ps.setDouble(7, 0.0D);
                ps.setDouble(8, 0.0D);
                ps.setDouble(9, 0.0D);
                ps.setFloat(10, 0.0F);
                ps.setFloat(11, 0.0F);
                ps.setString(12, "");
            }
            ps.setString(13, props.respawnWorld());
            // The game mode is stored by its name and read back with GameType.byName. A null mode
            // is written as SQL NULL and is left unset on load.
            ps.setString(14, props.gameMode() == null ? null : props.gameMode().getName());
            ps.setDouble(15, props.entryFee());
            ps.setInt(16, props.joinSpawn() ? 1 : 0);
            // The difficulty is stored by its serialized name, which readDifficulty tries first,
            // ignoring case.
            ps.setString(17, props.difficulty() == null ? null : props.difficulty().getSerializedName());
            ps.setInt(18, props.allowWeather() ? 1 : 0);
            ps.setInt(19, props.mobSpawning() ? 1 : 0);
            ps.setInt(20, props.playerLimit());
            ps.setString(21, props.worldType());
            ps.setString(22, props.portalForm());
            ps.executeUpdate();
        }
    }

    /**
     * Removes only the mv_worlds row; anchors whose world_key names this world stay in mv_anchors.
     * The key is matched exactly as given.
     */
    public static void deleteWorld(String worldKey) throws SQLException {
        ensureSchema();
        try (Connection conn = open();
                PreparedStatement ps = conn.prepareStatement("DELETE FROM mv_worlds WHERE world_key = ?")) {
            ps.setString(1, worldKey);
            ps.executeUpdate();
        }
    }

    /**
     * Upsert keyed on anchor_id. The id is stored as given, with its case unchanged.
     */
    public static void saveAnchor(TrupeWorldAnchor anchor) throws SQLException {
        ensureSchema();
        try (Connection conn = open();
                PreparedStatement ps = conn.prepareStatement("""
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
            // The id is lowercased before matching, so deleteAnchor("Spawn") targets the row whose
            // anchor_id is "spawn".
            ps.setString(1, anchorId.toLowerCase());
            ps.executeUpdate();
        }
    }

    private static TrupeWorldProperties readWorld(ResultSet rs) throws SQLException {
        TrupeWorldProperties props = new TrupeWorldProperties(rs.getString("world_key"));
        props.setAlias(rs.getString("alias"));
        // getInt returns 0 for SQL NULL, so a NULL flag reads as false. These original columns are
        // read directly and any read error propagates, unlike the later columns, which go through
        // the default-returning helpers.
        props.setHidden(rs.getInt("hidden") == 1);
        props.setPvp(rs.getInt("pvp") == 1);
        props.setAllowFlight(rs.getInt("allow_flight") == 1);
        props.setAutoLoad(rs.getInt("auto_load") == 1);
        String spawnDimension = rs.getString("spawn_dimension");
        if (spawnDimension != null && !spawnDimension.isBlank()) {
            props.setSpawn(rs.getDouble("spawn_x"), rs.getDouble("spawn_y"), rs.getDouble("spawn_z"),
                rs.getFloat("spawn_yaw"), rs.getFloat("spawn_pitch"), spawnDimension);
        }
        props.setRespawnWorld(rs.getString("respawn_world"));
        String gameMode = rs.getString("gamemode");
        if (gameMode != null && !gameMode.isBlank()) {
            props.setGameMode(GameType.byName(gameMode));
        }
        props.setEntryFee(rs.getDouble("entry_fee"));
        // Columns added by the migrations are read through helpers that return a default instead
        // of throwing when the column cannot be read.
        props.setJoinSpawn(readJoinSpawn(rs));
        props.setDifficulty(readDifficulty(rs));
        props.setAllowWeather(readBool(rs, "allow_weather", true));
        props.setMobSpawning(readBool(rs, "mob_spawning", true));
        props.setPlayerLimit(readInt(rs, "player_limit", -1));
        props.setWorldType(readString(rs, "world_type", "normal"));
        props.setPortalForm(readString(rs, "portal_form", "all"));
        return props;
    }

    private static boolean readJoinSpawn(ResultSet rs) {
        return readBool(rs, "join_spawn", false);
    }

    /**
     * Only a value of exactly 1 is true. An SQLException, such as one from a missing column,
     * returns defaultVal. An SQL NULL, however, reads as 0 and so gives false even when defaultVal
     * is true, as it is for allow_weather.
     */
    private static boolean readBool(ResultSet rs, String column, boolean defaultVal) {
        try { return rs.getInt(column) == 1; } catch (SQLException ignored) { return defaultVal; }
    }

    /**
     * An SQL NULL yields 0 from getInt, not defaultVal. The default (-1 for player_limit) applies
     * only when the read throws.
     */
    private static int readInt(ResultSet rs, String column, int defaultVal) {
        try { return rs.getInt(column); } catch (SQLException ignored) { return defaultVal; }
    }

    private static String readString(ResultSet rs, String column, String defaultVal) {
        // Null and blank values fall back to defaultVal, as read errors do; for example, a blank
        // world_type loads as "normal".
        try { String val = rs.getString(column); return val != null && !val.isBlank() ? val : defaultVal; } catch (SQLException ignored) { return defaultVal; }
    }

    /**
     * Returns null for an absent, blank or unreadable value. Otherwise it first compares the value
     * against each constant's serialized name, ignoring case, so "HARD" matches "hard", and only
     * then falls back to Difficulty.byName.
     */
    private static Difficulty readDifficulty(ResultSet rs) {
        try {
            String val = rs.getString("difficulty");
            if (val == null || val.isBlank()) return null;
            // Try vanilla serialized name lookup
            for (Difficulty d : Difficulty.values()) {
                if (d.getSerializedName().equalsIgnoreCase(val)) return d;
            }
            return Difficulty.byName(val);
        } catch (SQLException ignored) { return null; }
    }

    /**
     * Opens a new connection on each call, using the current database path made absolute and
     * normalized into a jdbc:sqlite: URL; callers are responsible for closing it.
     */
    private static Connection open() throws SQLException {
        ensureDriver();
        Path dbPath = TrupeServerPaths.gameDatabasePath();
        return DriverManager.getConnection("jdbc:sqlite:" + dbPath.toAbsolutePath().normalize());
    }

    /**
     * Loading org.sqlite.JDBC registers the driver with DriverManager. When the class is absent,
     * the error is rethrown as SQLException, so callers deal with a single exception type.
     */
    private static void ensureDriver() throws SQLException {
        try {
            Class.forName("org.sqlite.JDBC");
        } catch (ClassNotFoundException error) {
            throw new SQLException("Driver SQLite nao encontrado.", error);
        }
    }
}
