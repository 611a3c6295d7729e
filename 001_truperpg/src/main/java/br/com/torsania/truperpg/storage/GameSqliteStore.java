/*
 * Stores the RPG game's configuration and per-player progress in one SQLite file and hands them
 * back as Gson JSON. Every public entry point except ensureSchema takes DB_IO_LOCK and delegates
 * to a private worker ending in 0; each worker calls ensureSchemaOnce, then open for the single
 * shared JDBC connection, then runs its SQL on it. Workers call one another directly, for example
 * incrementCombatStat0 calling ensurePlayerRow0. applySyncPayload writes both one-row config
 * tables and inserts only missing players, all in one transaction. upsertPlayerRow overwrites a
 * player's row but first raises kills and deaths to the stored values, so a write through it
 * cannot lower them.
 */
package br.com.torsania.truperpg.storage;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;

/**
 * Holds only static state and static methods, so every caller in the JVM shares the one
 * connection, the schema marker and both locks.
 */
public final class GameSqliteStore {

    /**
     * Set once Class.forName has found the driver; volatile so the unlocked check in
     * ensureSqliteDriver sees the write made inside the class lock.
     */
    private static volatile boolean driverLoaded;
    /**
     * One connection is shared by every call and reopened when found closed or when a call passes
     * another dbPath (a second world started in the same JVM has its own file).
     */
    private static volatile Connection sharedConnection;
    /**
     * Absolute, normalized path that sharedConnection was opened on; open compares the requested
     * path against it to decide whether to reuse or replace the connection.
     */
    private static volatile Path sharedPath;
    /**
     * The database the schema was made in. This is set only after ensureSchema returns, so a
     * failed attempt is retried on the next call.
     */
    private static volatile Path schemaInitialized;
    /**
     * Guards only the replacement of sharedConnection and sharedPath in open, so two threads that
     * both find the connection stale do not each open one.
     */
    private static final Object CONN_LOCK = new Object();
    /**
     * Serializes every database operation of the public methods, which also keeps other statements
     * out of the shared connection while applySyncPayload has autocommit off.
     */
    private static final Object DB_IO_LOCK = new Object();

    private GameSqliteStore() {}

    /**
     * Double-checked load of the JDBC driver class: the unlocked read skips the lock after the
     * first success, and the second read inside the lock stops two threads from both loading it.
     */
    private static void ensureSqliteDriver() throws SQLException {
        if (driverLoaded) return;
        synchronized (GameSqliteStore.class) {
            if (driverLoaded) return;
            try {
                // Loading the class by name registers the driver with DriverManager, which open
                // then relies on to resolve the jdbc:sqlite: URL.
                Class.forName("org.sqlite.JDBC");
                driverLoaded = true;
            } catch (ClassNotFoundException e) {
                // A missing driver is rethrown as SQLException, so callers handle it like any
                // other database failure; driverLoaded stays false and the next call tries again.
                throw new SQLException(
                        "Driver SQLite nao encontrado. Recompile o truperpg com jarJar (sqlite-jdbc embutido).",
                        e);
            }
        }
    }

    /**
     * Creates the three tables if absent and adds later columns to player_rpg. Every statement is
     * idempotent, so repeating it on an existing file is harmless. It does not take DB_IO_LOCK
     * itself; the workers reach it through ensureSchemaOnce, which holds that lock.
     */
    public static void ensureSchema(Path dbPath) throws SQLException {
        Connection conn = open(dbPath);
        try (Statement stmt = conn.createStatement()) {
            // CHECK (id = 1) allows at most one row; the upsert and the reader both address that
            // row with id 1.
            stmt.execute("""
CREATE TABLE IF NOT EXISTS evolution_config (
  id INTEGER PRIMARY KEY CHECK (id = 1),
  enabled INTEGER NOT NULL DEFAULT 1,
  xp_base INTEGER NOT NULL DEFAULT 100,
  xp_block INTEGER NOT NULL DEFAULT 5,
  xp_mob INTEGER NOT NULL DEFAULT 15,
  xp_damage_taken INTEGER NOT NULL DEFAULT 8,
  speed_per_level REAL NOT NULL DEFAULT 0.005,
  fortune_every_levels INTEGER NOT NULL DEFAULT 30,
  looting_every_levels INTEGER NOT NULL DEFAULT 30,
  sharpness_every_levels INTEGER NOT NULL DEFAULT 25,
  protection_every_levels INTEGER NOT NULL DEFAULT 25,
  regeneration_every_levels INTEGER NOT NULL DEFAULT 40,
  updated_at TEXT DEFAULT (datetime('now'))
)
""");
            stmt.execute("""
CREATE TABLE IF NOT EXISTS rpg_config (
  id INTEGER PRIMARY KEY CHECK (id = 1),
  enabled INTEGER NOT NULL DEFAULT 1,
  xp_base INTEGER NOT NULL DEFAULT 100,
  xp_mob INTEGER NOT NULL DEFAULT 10,
  xp_block INTEGER NOT NULL DEFAULT 2,
  points_per_level INTEGER NOT NULL DEFAULT 3,
  max_level INTEGER NOT NULL DEFAULT 0,
  max_points_per_stat INTEGER NOT NULL DEFAULT 500,
  base_vida REAL NOT NULL DEFAULT 0,
  vida_per_point REAL NOT NULL DEFAULT 1,
  base_forca REAL NOT NULL DEFAULT 0,
  forca_per_point REAL NOT NULL DEFAULT 0.5,
  base_destreza REAL NOT NULL DEFAULT 0,
  destreza_per_point REAL NOT NULL DEFAULT 0.02,
  base_agilidade REAL NOT NULL DEFAULT 0,
  agilidade_per_point REAL NOT NULL DEFAULT 0.005,
  base_sorte REAL NOT NULL DEFAULT 0,
  sorte_per_point REAL NOT NULL DEFAULT 0.5,
  base_inteligencia REAL NOT NULL DEFAULT 0,
  inteligencia_per_point REAL NOT NULL DEFAULT 0.05,
  base_resistencia REAL NOT NULL DEFAULT 0,
  resistencia_per_point REAL NOT NULL DEFAULT 0.5,
  base_arcano REAL NOT NULL DEFAULT 0,
  arcano_per_point REAL NOT NULL DEFAULT 0.25,
  evolution_reset_cost REAL NOT NULL DEFAULT 500,
  updated_at TEXT DEFAULT (datetime('now'))
)
""");
            // One row per player, keyed by the UUID text without dashes in lower case, as produced
            // by the binders and normalizeUuidCompact.
            stmt.execute("""
CREATE TABLE IF NOT EXISTS player_rpg (
  minecraft_uuid TEXT PRIMARY KEY,
  level INTEGER NOT NULL DEFAULT 1,
  xp INTEGER NOT NULL DEFAULT 0,
  unspent_points INTEGER NOT NULL DEFAULT 0,
  stat_vida INTEGER NOT NULL DEFAULT 0,
  stat_forca INTEGER NOT NULL DEFAULT 0,
  stat_destreza INTEGER NOT NULL DEFAULT 0,
  stat_agilidade INTEGER NOT NULL DEFAULT 0,
  stat_sorte INTEGER NOT NULL DEFAULT 0,
  stat_inteligencia INTEGER NOT NULL DEFAULT 0,
  stat_resistencia INTEGER NOT NULL DEFAULT 0,
  stat_arcano INTEGER NOT NULL DEFAULT 0,
  rpg_kind TEXT,
  evolution_nodes TEXT DEFAULT '{}',
  updated_at TEXT DEFAULT (datetime('now'))
)
""");
            // SQLite has no ADD COLUMN IF NOT EXISTS, so each column is added in its own try and
            // any SQLException is ignored; on a file that already has the column the statement
            // fails and the rest still run.
            try {
                stmt.execute("ALTER TABLE player_rpg ADD COLUMN last_known_name TEXT DEFAULT ''");
            } catch (SQLException ignored) {
                // coluna ja existe
            }
            try {
                stmt.execute("ALTER TABLE player_rpg ADD COLUMN class_race_id TEXT");
            } catch (SQLException ignored) {}
            try {
                stmt.execute("ALTER TABLE player_rpg ADD COLUMN class_line_id TEXT");
            } catch (SQLException ignored) {}
            try {
                stmt.execute("ALTER TABLE player_rpg ADD COLUMN class_key TEXT");
            } catch (SQLException ignored) {}
            try {
                // SQLite accepts ADD COLUMN with NOT NULL only when a non-null default is given;
                // the default 0 also fills this column for rows that existed before it was added.
                stmt.execute("ALTER TABLE player_rpg ADD COLUMN class_tier INTEGER NOT NULL DEFAULT 0");
            } catch (SQLException ignored) {}
            try {
                stmt.execute("ALTER TABLE player_rpg ADD COLUMN class_mana INTEGER");
            } catch (SQLException ignored) {}
            try {
                stmt.execute("ALTER TABLE player_rpg ADD COLUMN aura_custom TEXT");
            } catch (SQLException ignored) {}
            try {
                stmt.execute("ALTER TABLE player_rpg ADD COLUMN dwarf_stature TEXT");
            } catch (SQLException ignored) {}
            try {
                stmt.execute("ALTER TABLE player_rpg ADD COLUMN class_purchased_powers TEXT DEFAULT '[]'");
            } catch (SQLException ignored) {}
            try {
                stmt.execute("ALTER TABLE player_rpg ADD COLUMN class_enabled_powers TEXT DEFAULT '[]'");
            } catch (SQLException ignored) {}
            try {
                stmt.execute("ALTER TABLE player_rpg ADD COLUMN wallet_coins REAL");
            } catch (SQLException ignored) {}
            try {
                stmt.execute("ALTER TABLE player_rpg ADD COLUMN player_kills INTEGER NOT NULL DEFAULT 0");
            } catch (SQLException ignored) {}
            try {
                stmt.execute("ALTER TABLE player_rpg ADD COLUMN player_deaths INTEGER NOT NULL DEFAULT 0");
            } catch (SQLException ignored) {}
        }
    }

    /**
     * Runs ensureSchema at most once per database path, keyed by the absolute normalized path so
     * that relative and absolute spellings of one file match.
     */
    private static void ensureSchemaOnce(Path dbPath) throws SQLException {
        Path path = dbPath.toAbsolutePath().normalize();
        // Unlocked fast path: after the first success each later call for the same file returns
        // here without taking the lock.
        if (path.equals(schemaInitialized)) return;
        // The workers already hold DB_IO_LOCK, and Java monitors are reentrant, so taking it again
        // here does not block them.
        synchronized (DB_IO_LOCK) {
            if (!path.equals(schemaInitialized)) {
                ensureSchema(dbPath);
                // Assigned only after ensureSchema returns; if it throws, the marker keeps its old
                // value. Opening a different world's file changes the path, so the schema step
                // runs again for that file.
                schemaInitialized = path;
            }
        }
    }

    /**
     * Applies a sync response and returns the number of player entries that were processed; see
     * applySyncPayload0.
     */
    public static int applySyncPayload(Path dbPath, JsonObject payload) throws SQLException {
        synchronized (DB_IO_LOCK) {
            return applySyncPayload0(dbPath, payload);
        }
    }

    private static int applySyncPayload0(Path dbPath, JsonObject payload) throws SQLException {
        // A null payload, or one whose ok flag is missing or false, is ignored and returns 0
        // before the schema or connection is touched.
        if (payload == null || !payload.has("ok") || !payload.get("ok").getAsBoolean()) {
            return 0;
        }

        // The schema must exist before setAutoCommit(false), since the CREATE and ALTER statements
        // run on the same shared connection.
        ensureSchemaOnce(dbPath);
        int playerCount = 0;
        Connection conn = open(dbPath);
        // The two config upserts and all player inserts commit together. Any exception rolls
        // back all of them, so a partial sync is not kept.
        conn.setAutoCommit(false);
        try {
            // Each section is optional and is skipped when absent or of the wrong JSON type; an
            // empty payload with ok true commits an empty transaction and returns 0.
            if (payload.has("evolution") && payload.get("evolution").isJsonObject()) {
                upsertEvolutionConfig(conn, payload.getAsJsonObject("evolution"));
            }
            if (payload.has("rpg") && payload.get("rpg").isJsonObject()) {
                upsertRpgConfig(conn, payload.getAsJsonObject("rpg"));
            }
            if (payload.has("players") && payload.get("players").isJsonArray()) {
                playerCount = upsertPlayersFromSync(conn, payload.getAsJsonArray("players"));
            }
            conn.commit();
        } catch (SQLException | RuntimeException error) {
            // RuntimeException is caught as well as SQLException, so a Gson conversion error in a
            // helper without its own catch (bool, or a non-numeric class_mana in bindPlayerRow)
            // also rolls back the config upserts already run.
            conn.rollback();
            throw error;
        } finally {
            // The shared connection is returned to autocommit even on failure; otherwise later
            // single statements from the other methods would sit in an open transaction.
            conn.setAutoCommit(true);
        }
        // The count is the number of array entries with a non-blank UUID, including ones whose row
        // already existed and were left unchanged.
        return playerCount;
    }

    /**
     * Returns the evolution config as a JSON string of the form {"ok":true,"config":{...}}.
     */
    public static String readEvolutionConfigJson(Path dbPath) throws SQLException {
        synchronized (DB_IO_LOCK) {
            return readEvolutionConfigJson0(dbPath);
        }
    }

    private static String readEvolutionConfigJson0(Path dbPath) throws SQLException {
        ensureSchemaOnce(dbPath);
        JsonObject wrapper = new JsonObject();
        wrapper.addProperty("ok", true);
        JsonObject config = new JsonObject();
        Connection conn = open(dbPath);
        try (var ps = conn.prepareStatement("SELECT * FROM evolution_config WHERE id = 1 LIMIT 1");
             var rs = ps.executeQuery()) {
            // With no row yet the reply is still ok, with an empty config object:
            // {"ok":true,"config":{}}.
            if (!rs.next()) {
                wrapper.add("config", config);
                return wrapper.toString();
            }
            // The column stores 0 or 1; anything other than 1 is reported as false.
            config.addProperty("enabled", rs.getInt("enabled") == 1);
            config.addProperty("xp_base", rs.getInt("xp_base"));
            config.addProperty("xp_block", rs.getInt("xp_block"));
            config.addProperty("xp_mob", rs.getInt("xp_mob"));
            config.addProperty("xp_damage_taken", rs.getInt("xp_damage_taken"));
            config.addProperty("speed_per_level", rs.getDouble("speed_per_level"));
            config.addProperty("fortune_every_levels", rs.getInt("fortune_every_levels"));
            config.addProperty("looting_every_levels", rs.getInt("looting_every_levels"));
            config.addProperty("sharpness_every_levels", rs.getInt("sharpness_every_levels"));
            config.addProperty("protection_every_levels", rs.getInt("protection_every_levels"));
            config.addProperty("regeneration_every_levels", rs.getInt("regeneration_every_levels"));
        }
        wrapper.add("config", config);
        return wrapper.toString();
    }

    public static String readRpgConfigJson(Path dbPath) throws SQLException {
        synchronized (DB_IO_LOCK) {
            return readRpgConfigJson0(dbPath);
        }
    }

    /**
     * Same shape as readEvolutionConfigJson0: ok is always true and config is empty when row 1 has
     * not been written yet. The JSON keys match the column names one to one.
     */
    private static String readRpgConfigJson0(Path dbPath) throws SQLException {
        ensureSchemaOnce(dbPath);
        JsonObject wrapper = new JsonObject();
        wrapper.addProperty("ok", true);
        JsonObject config = new JsonObject();
        Connection conn = open(dbPath);
        try (var ps = conn.prepareStatement("SELECT * FROM rpg_config WHERE id = 1 LIMIT 1");
             var rs = ps.executeQuery()) {
            if (!rs.next()) {
                wrapper.add("config", config);
                return wrapper.toString();
            }
            config.addProperty("enabled", rs.getInt("enabled") == 1);
            config.addProperty("xp_base", rs.getInt("xp_base"));
            config.addProperty("xp_mob", rs.getInt("xp_mob"));
            config.addProperty("xp_block", rs.getInt("xp_block"));
            config.addProperty("points_per_level", rs.getInt("points_per_level"));
            config.addProperty("max_level", rs.getInt("max_level"));
            config.addProperty("max_points_per_stat", rs.getInt("max_points_per_stat"));
            config.addProperty("base_vida", rs.getDouble("base_vida"));
            config.addProperty("vida_per_point", rs.getDouble("vida_per_point"));
            config.addProperty("base_forca", rs.getDouble("base_forca"));
            config.addProperty("forca_per_point", rs.getDouble("forca_per_point"));
            config.addProperty("base_destreza", rs.getDouble("base_destreza"));
            config.addProperty("destreza_per_point", rs.getDouble("destreza_per_point"));
            config.addProperty("base_agilidade", rs.getDouble("base_agilidade"));
            config.addProperty("agilidade_per_point", rs.getDouble("agilidade_per_point"));
            config.addProperty("base_sorte", rs.getDouble("base_sorte"));
            config.addProperty("sorte_per_point", rs.getDouble("sorte_per_point"));
            config.addProperty("base_inteligencia", rs.getDouble("base_inteligencia"));
            config.addProperty("inteligencia_per_point", rs.getDouble("inteligencia_per_point"));
            config.addProperty("base_resistencia", rs.getDouble("base_resistencia"));
            config.addProperty("resistencia_per_point", rs.getDouble("resistencia_per_point"));
            config.addProperty("base_arcano", rs.getDouble("base_arcano"));
            config.addProperty("arcano_per_point", rs.getDouble("arcano_per_point"));
            config.addProperty("evolution_reset_cost", rs.getDouble("evolution_reset_cost"));
        }
        wrapper.add("config", config);
        return wrapper.toString();
    }

    /**
     * Returns the shared connection for dbPath, opening a new one when there is none, it reports
     * closed, or it belongs to another file. Callers never close it; they close only their
     * statements and result sets.
     */
    private static Connection open(Path dbPath) throws SQLException {
        ensureSqliteDriver();
        Path path = dbPath.toAbsolutePath().normalize();
        Connection conn = sharedConnection;
        // Lock-free fast path: sharedConnection and sharedPath are volatile, so a thread sees a
        // fully published pair once both have been written.
        if (conn != null && path.equals(sharedPath)) {
            try {
                // If isClosed itself throws, the connection is treated as unusable and the code
                // falls through to reopen it.
                if (!conn.isClosed()) return conn;
            } catch (SQLException ignored) {
                // recria
            }
        }
        synchronized (CONN_LOCK) {
            conn = sharedConnection;
            // Re-checked under CONN_LOCK because another thread may have replaced the connection
            // between the fast path and acquiring the lock.
            if (conn != null && path.equals(sharedPath)) {
                try {
                    if (!conn.isClosed()) return conn;
                } catch (SQLException ignored) {
                    // recria
                }
            } else if (conn != null) {
                try {
                    conn.close();
                } catch (SQLException ignored) {
                    // the other world's file
                }
            }
            // The absolute normalized path is used, so the URL names the same file that sharedPath
            // records.
            String url = "jdbc:sqlite:" + path;
            conn = DriverManager.getConnection(url);
            try (Statement pragma = conn.createStatement()) {
                // WAL journaling lets readers proceed during a write, busy_timeout makes a locked
                // database wait up to 5000 ms instead of failing at once, and synchronous=NORMAL
                // lowers the fsync cost of each commit.
                pragma.execute("PRAGMA journal_mode=WAL");
                pragma.execute("PRAGMA busy_timeout=5000");
                pragma.execute("PRAGMA synchronous=NORMAL");
            }
            sharedConnection = conn;
            sharedPath = path;
            return conn;
        }
    }

    /**
     * Upserts row 1 of evolution_config from evolutionRoot.config; fields absent from the JSON
     * take the values that the table defaults use.
     */
    private static void upsertEvolutionConfig(Connection conn, JsonObject evolutionRoot) throws SQLException {
        // Without a config object nothing is written and the stored row, if any, is kept.
        if (!evolutionRoot.has("config") || !evolutionRoot.get("config").isJsonObject()) {
            return;
        }
        JsonObject c = evolutionRoot.getAsJsonObject("config");
        try (var ps = conn.prepareStatement("""
INSERT INTO evolution_config (
  id, enabled, xp_base, xp_block, xp_mob, xp_damage_taken, speed_per_level,
  fortune_every_levels, looting_every_levels, sharpness_every_levels,
  protection_every_levels, regeneration_every_levels
) VALUES (1, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)
ON CONFLICT(id) DO UPDATE SET
  enabled = excluded.enabled,
  xp_base = excluded.xp_base,
  xp_block = excluded.xp_block,
  xp_mob = excluded.xp_mob,
  xp_damage_taken = excluded.xp_damage_taken,
  speed_per_level = excluded.speed_per_level,
  fortune_every_levels = excluded.fortune_every_levels,
  looting_every_levels = excluded.looting_every_levels,
  sharpness_every_levels = excluded.sharpness_every_levels,
  protection_every_levels = excluded.protection_every_levels,
  regeneration_every_levels = excluded.regeneration_every_levels,
  updated_at = datetime('now')
""")) {
            // Unlike the column default of 1, a config object without an enabled key stores 0,
            // because bool returns false for a missing key.
            ps.setInt(1, bool(c, "enabled") ? 1 : 0);
            // Fallbacks repeat the CREATE TABLE defaults; for example {"xp_base":"abc"} fails to
            // parse inside intVal and stores 100.
            ps.setInt(2, intVal(c, "xp_base", 100));
            ps.setInt(3, intVal(c, "xp_block", 5));
            ps.setInt(4, intVal(c, "xp_mob", 15));
            ps.setInt(5, intVal(c, "xp_damage_taken", 8));
            ps.setDouble(6, doubleVal(c, "speed_per_level", 0.005));
            ps.setInt(7, intVal(c, "fortune_every_levels", 30));
            ps.setInt(8, intVal(c, "looting_every_levels", 30));
            ps.setInt(9, intVal(c, "sharpness_every_levels", 25));
            ps.setInt(10, intVal(c, "protection_every_levels", 25));
            ps.setInt(11, intVal(c, "regeneration_every_levels", 40));
            ps.executeUpdate();
        }
    }

    /**
     * Upserts row 1 of rpg_config the same way; the 24 placeholders are bound in the order of the
     * INSERT column list, after the literal id 1.
     */
    private static void upsertRpgConfig(Connection conn, JsonObject rpgRoot) throws SQLException {
        if (!rpgRoot.has("config") || !rpgRoot.get("config").isJsonObject()) {
            return;
        }
        JsonObject c = rpgRoot.getAsJsonObject("config");
        try (var ps = conn.prepareStatement("""
INSERT INTO rpg_config (
  id, enabled, xp_base, xp_mob, xp_block, points_per_level, max_level, max_points_per_stat,
  base_vida, vida_per_point, base_forca, forca_per_point, base_destreza, destreza_per_point,
  base_agilidade, agilidade_per_point, base_sorte, sorte_per_point,
  base_inteligencia, inteligencia_per_point, base_resistencia, resistencia_per_point,
  base_arcano, arcano_per_point, evolution_reset_cost
) VALUES (1, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)
ON CONFLICT(id) DO UPDATE SET
  enabled = excluded.enabled,
  xp_base = excluded.xp_base,
  xp_mob = excluded.xp_mob,
  xp_block = excluded.xp_block,
  points_per_level = excluded.points_per_level,
  max_level = excluded.max_level,
  max_points_per_stat = excluded.max_points_per_stat,
  base_vida = excluded.base_vida,
  vida_per_point = excluded.vida_per_point,
  base_forca = excluded.base_forca,
  forca_per_point = excluded.forca_per_point,
  base_destreza = excluded.base_destreza,
  destreza_per_point = excluded.destreza_per_point,
  base_agilidade = excluded.base_agilidade,
  agilidade_per_point = excluded.agilidade_per_point,
  base_sorte = excluded.base_sorte,
  sorte_per_point = excluded.sorte_per_point,
  base_inteligencia = excluded.base_inteligencia,
  inteligencia_per_point = excluded.inteligencia_per_point,
  base_resistencia = excluded.base_resistencia,
  resistencia_per_point = excluded.resistencia_per_point,
  base_arcano = excluded.base_arcano,
  arcano_per_point = excluded.arcano_per_point,
  evolution_reset_cost = excluded.evolution_reset_cost,
  updated_at = datetime('now')
""")) {
            // A running index keeps each bind aligned with the column list; adding a column means
            // adding its setter at the matching position in both the SQL and this sequence.
            int i = 1;
            ps.setInt(i++, bool(c, "enabled") ? 1 : 0);
            ps.setInt(i++, intVal(c, "xp_base", 100));
            ps.setInt(i++, intVal(c, "xp_mob", 10));
            ps.setInt(i++, intVal(c, "xp_block", 2));
            ps.setInt(i++, intVal(c, "points_per_level", 3));
            ps.setInt(i++, intVal(c, "max_level", 0));
            ps.setInt(i++, intVal(c, "max_points_per_stat", 500));
            ps.setDouble(i++, doubleVal(c, "base_vida", 0));
            ps.setDouble(i++, doubleVal(c, "vida_per_point", 1));
            ps.setDouble(i++, doubleVal(c, "base_forca", 0));
            ps.setDouble(i++, doubleVal(c, "forca_per_point", 0.5));
            ps.setDouble(i++, doubleVal(c, "base_destreza", 0));
            ps.setDouble(i++, doubleVal(c, "destreza_per_point", 0.02));
            ps.setDouble(i++, doubleVal(c, "base_agilidade", 0));
            ps.setDouble(i++, doubleVal(c, "agilidade_per_point", 0.005));
            ps.setDouble(i++, doubleVal(c, "base_sorte", 0));
            ps.setDouble(i++, doubleVal(c, "sorte_per_point", 0.5));
            ps.setDouble(i++, doubleVal(c, "base_inteligencia", 0));
            ps.setDouble(i++, doubleVal(c, "inteligencia_per_point", 0.05));
            ps.setDouble(i++, doubleVal(c, "base_resistencia", 0));
            ps.setDouble(i++, doubleVal(c, "resistencia_per_point", 0.5));
            ps.setDouble(i++, doubleVal(c, "base_arcano", 0));
            ps.setDouble(i++, doubleVal(c, "arcano_per_point", 0.25));
            // The last bind uses i without incrementing it, as index 24, the final placeholder.
            ps.setDouble(i, doubleVal(c, "evolution_reset_cost", 500));
            ps.executeUpdate();
        }
    }

    /**
     * Writes a full player row, replacing every stored column except last_known_name; see
     * upsertPlayerRow0.
     */
    public static void upsertPlayerRow(Path dbPath, JsonObject row) throws SQLException {
        synchronized (DB_IO_LOCK) {
            upsertPlayerRow0(dbPath, row);
        }
    }

    private static void upsertPlayerRow0(Path dbPath, JsonObject row) throws SQLException {
        // A row without a minecraft_uuid key is dropped silently.
        if (row == null || !row.has("minecraft_uuid")) return;
        // Runs before the write so that row holds the larger kill and death counts when
        // bindPlayerRow reads it; this mutates the caller's JsonObject.
        preserveCombatStatsFromExisting(dbPath, row);
        ensureSchemaOnce(dbPath);
        Connection conn = open(dbPath);
        // Unlike the sync insert, ON CONFLICT here overwrites every listed column, so a null or
        // missing field in row clears the stored value. last_known_name is not in the list and
        // survives.
        try (var ps = conn.prepareStatement("""
INSERT INTO player_rpg (
  minecraft_uuid, level, xp, unspent_points,
  stat_vida, stat_forca, stat_destreza, stat_agilidade, stat_sorte,
  stat_inteligencia, stat_resistencia, stat_arcano, rpg_kind, evolution_nodes,
  class_race_id, class_line_id, class_key, class_tier, class_mana, aura_custom, dwarf_stature,
  class_purchased_powers, class_enabled_powers, wallet_coins, player_kills, player_deaths
) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)
ON CONFLICT(minecraft_uuid) DO UPDATE SET
  level = excluded.level,
  xp = excluded.xp,
  unspent_points = excluded.unspent_points,
  stat_vida = excluded.stat_vida,
  stat_forca = excluded.stat_forca,
  stat_destreza = excluded.stat_destreza,
  stat_agilidade = excluded.stat_agilidade,
  stat_sorte = excluded.stat_sorte,
  stat_inteligencia = excluded.stat_inteligencia,
  stat_resistencia = excluded.stat_resistencia,
  stat_arcano = excluded.stat_arcano,
  rpg_kind = excluded.rpg_kind,
  evolution_nodes = excluded.evolution_nodes,
  class_race_id = excluded.class_race_id,
  class_line_id = excluded.class_line_id,
  class_key = excluded.class_key,
  class_tier = excluded.class_tier,
  class_mana = excluded.class_mana,
  aura_custom = excluded.aura_custom,
  dwarf_stature = excluded.dwarf_stature,
  class_purchased_powers = excluded.class_purchased_powers,
  class_enabled_powers = excluded.class_enabled_powers,
  wallet_coins = excluded.wallet_coins,
  player_kills = excluded.player_kills,
  player_deaths = excluded.player_deaths,
  updated_at = datetime('now')
""")) {
            bindPlayerRow(ps, row);
            ps.executeUpdate();
        }
    }

    /**
     * Binds the 26 placeholders of the full upsert. Blank optional strings become SQL NULL and
     * blank JSON-text columns become an empty object or array, matching what readPlayerRow0 omits
     * or returns.
     */
    private static void bindPlayerRow(PreparedStatement ps, JsonObject row) throws SQLException {
        // Strips dashes and lower-cases the UUID so it matches the stored key; for example "AB-cd"
        // becomes "abcd". Unlike normalizeUuidCompact, this does not trim spaces.
        String uuid = stringVal(row, "minecraft_uuid").replace("-", "").toLowerCase();
        ps.setString(1, uuid);
        ps.setInt(2, intVal(row, "level", 1));
        ps.setLong(3, longVal(row, "xp", 0));
        ps.setInt(4, intVal(row, "unspent_points", 0));
        ps.setInt(5, intVal(row, "stat_vida", 0));
        ps.setInt(6, intVal(row, "stat_forca", 0));
        ps.setInt(7, intVal(row, "stat_destreza", 0));
        ps.setInt(8, intVal(row, "stat_agilidade", 0));
        ps.setInt(9, intVal(row, "stat_sorte", 0));
        ps.setInt(10, intVal(row, "stat_inteligencia", 0));
        ps.setInt(11, intVal(row, "stat_resistencia", 0));
        ps.setInt(12, intVal(row, "stat_arcano", 0));
        // Blank text is stored as NULL rather than an empty string, so readers can test for NULL
        // alone.
        String kind = stringVal(row, "rpg_kind");
        if (kind.isBlank()) {
            ps.setNull(13, Types.VARCHAR);
        } else {
            ps.setString(13, kind);
        }
        String nodes = stringVal(row, "evolution_nodes");
        // stringVal returns "" when evolution_nodes holds a JSON object instead of a string, so
        // such a value is stored as {}.
        ps.setString(14, nodes.isBlank() ? "{}" : nodes);
        String raceId = stringVal(row, "class_race_id");
        if (raceId.isBlank()) {
            ps.setNull(15, Types.VARCHAR);
        } else {
            ps.setString(15, raceId);
        }
        String lineId = stringVal(row, "class_line_id");
        if (lineId.isBlank()) {
            ps.setNull(16, Types.VARCHAR);
        } else {
            ps.setString(16, lineId);
        }
        String classKey = stringVal(row, "class_key");
        if (classKey.isBlank()) {
            ps.setNull(17, Types.VARCHAR);
        } else {
            ps.setString(17, classKey);
        }
        ps.setInt(18, intVal(row, "class_tier", 0));
        // Bound without a fallback: JSON null or a missing key gives SQL NULL, keeping "no mana"
        // apart from 0, while a value that cannot be read as an int throws.
        if (row.has("class_mana") && !row.get("class_mana").isJsonNull()) {
            ps.setInt(19, row.get("class_mana").getAsInt());
        } else {
            ps.setNull(19, Types.INTEGER);
        }
        String auraCustom = stringVal(row, "aura_custom");
        if (auraCustom.isBlank()) {
            ps.setNull(20, Types.VARCHAR);
        } else {
            ps.setString(20, auraCustom);
        }
        String dwarfStature = stringVal(row, "dwarf_stature");
        if (dwarfStature.isBlank()) {
            ps.setNull(21, Types.VARCHAR);
        } else {
            ps.setString(21, dwarfStature);
        }
        String purchasedPowers = stringVal(row, "class_purchased_powers");
        ps.setString(22, purchasedPowers.isBlank() ? "[]" : purchasedPowers);
        String enabledPowers = stringVal(row, "class_enabled_powers");
        ps.setString(23, enabledPowers.isBlank() ? "[]" : enabledPowers);
        // As with class_mana, NULL means no stored balance, as distinct from a balance of 0.
        if (row.has("wallet_coins") && !row.get("wallet_coins").isJsonNull()) {
            ps.setDouble(24, row.get("wallet_coins").getAsDouble());
        } else {
            ps.setNull(24, Types.REAL);
        }
        ps.setInt(25, intVal(row, "player_kills", 0));
        ps.setInt(26, intVal(row, "player_deaths", 0));
    }

    /** Evita regressao de kills/deaths: mantem o maior valor entre a linha recebida e a existente. */
    private static void preserveCombatStatsFromExisting(Path dbPath, JsonObject row) throws SQLException {
        // Normalized like bindPlayerRow so the lookup hits the same key the write will use; a
        // missing UUID skips the merge.
        String compact = stringVal(row, "minecraft_uuid").replace("-", "").toLowerCase();
        if (compact.isBlank()) return;
        // Uses the worker directly because DB_IO_LOCK is already held; no stored row means the
        // incoming counts are written unchanged.
        JsonObject existing = readPlayerRow0(dbPath, compact);
        if (existing == null) return;
        int dbKills = intVal(existing, "player_kills", 0);
        int dbDeaths = intVal(existing, "player_deaths", 0);
        // A missing or null incoming count reads as 0, which the max below turns into the stored
        // value.
        int rowKills = row.has("player_kills") && !row.get("player_kills").isJsonNull()
                ? row.get("player_kills").getAsInt() : 0;
        int rowDeaths = row.has("player_deaths") && !row.get("player_deaths").isJsonNull()
                ? row.get("player_deaths").getAsInt() : 0;
        // Worked example: stored kills 7, incoming 5, stored deaths 2, incoming 4; the row is
        // rewritten to kills 7 and deaths 4 before binding.
        row.addProperty("player_kills", Math.max(dbKills, rowKills));
        row.addProperty("player_deaths", Math.max(dbDeaths, rowDeaths));
    }

    /**
     * Adds one to the player's death count, creating a default row first when none exists.
     */
    public static void incrementPlayerDeath(Path dbPath, String uuidCompact) throws SQLException {
        synchronized (DB_IO_LOCK) {
            incrementCombatStat0(dbPath, uuidCompact, "player_deaths");
        }
    }

    public static void incrementPlayerKill(Path dbPath, String uuidCompact) throws SQLException {
        synchronized (DB_IO_LOCK) {
            incrementCombatStat0(dbPath, uuidCompact, "player_kills");
        }
    }

    /**
     * Increments one combat column by one in SQL, so the value read and written is the database's
     * own, not a cached copy; for example deaths 3 become 4.
     */
    private static void incrementCombatStat0(Path dbPath, String uuidCompact, String column) throws SQLException {
        String compact = normalizeUuidCompact(uuidCompact);
        if (compact.isBlank()) return;
        ensureSchemaOnce(dbPath);
        // Guarantees the row exists, because an UPDATE against a missing UUID would change nothing
        // and lose the increment.
        ensurePlayerRow0(dbPath, compact);
        Connection conn = open(dbPath);
        // The column name is concatenated into the SQL because a placeholder cannot stand for an
        // identifier; both callers pass fixed names.
        String sql = "UPDATE player_rpg SET " + column + " = " + column + " + 1, updated_at = datetime('now') WHERE minecraft_uuid = ?";
        try (var ps = conn.prepareStatement(sql)) {
            ps.setString(1, compact);
            ps.executeUpdate();
        }
    }

    /** Insere linhas ausentes pelo sync, sem regredir nivel/XP de jogadores ja existentes. */
    private static int upsertPlayersFromSync(Connection conn, JsonArray players) throws SQLException {
        // A null or empty array inserts nothing and returns 0.
        if (players == null || players.isEmpty()) return 0;
        int count = 0;
        for (var element : players) {
            // Entries that are not objects are skipped without failing the transaction.
            if (!element.isJsonObject()) continue;
            JsonObject row = element.getAsJsonObject();
            if (stringVal(row, "minecraft_uuid").isBlank()) continue;
            // Uses the transaction's connection instead of open, so these inserts commit or roll
            // back with the config upserts.
            upsertPlayerRowOnConnection(conn, row);
            count++;
        }
        return count;
    }

    /**
     * Returns the stored row as a JsonObject, or null when the UUID is blank or no row exists.
     */
    public static JsonObject readPlayerRow(Path dbPath, String uuidCompact) throws SQLException {
        synchronized (DB_IO_LOCK) {
            return readPlayerRow0(dbPath, uuidCompact);
        }
    }

    private static JsonObject readPlayerRow0(Path dbPath, String uuidCompact) throws SQLException {
        String compact = normalizeUuidCompact(uuidCompact);
        if (compact.isBlank()) return null;
        ensureSchemaOnce(dbPath);
        Connection conn = open(dbPath);
        // The key is bound as a parameter after normalizeUuidCompact, so " AB-CD " finds the row
        // stored as "abcd".
        try (var ps = conn.prepareStatement("SELECT * FROM player_rpg WHERE minecraft_uuid = ? LIMIT 1")) {
            ps.setString(1, compact);
            try (var rs = ps.executeQuery()) {
                if (!rs.next()) return null;
                JsonObject row = new JsonObject();
                row.addProperty("minecraft_uuid", rs.getString("minecraft_uuid"));
                row.addProperty("level", rs.getInt("level"));
                row.addProperty("xp", rs.getLong("xp"));
                row.addProperty("unspent_points", rs.getInt("unspent_points"));
                row.addProperty("stat_vida", rs.getInt("stat_vida"));
                row.addProperty("stat_forca", rs.getInt("stat_forca"));
                row.addProperty("stat_destreza", rs.getInt("stat_destreza"));
                row.addProperty("stat_agilidade", rs.getInt("stat_agilidade"));
                row.addProperty("stat_sorte", rs.getInt("stat_sorte"));
                row.addProperty("stat_inteligencia", rs.getInt("stat_inteligencia"));
                row.addProperty("stat_resistencia", rs.getInt("stat_resistencia"));
                row.addProperty("stat_arcano", rs.getInt("stat_arcano"));
                // Null or blank optional strings are omitted from the JSON rather than written as
                // empty values, which bindPlayerRow reads back as "" and stores as NULL again.
                String kind = rs.getString("rpg_kind");
                if (kind != null && !kind.isBlank()) {
                    row.addProperty("rpg_kind", kind);
                }
                // A NULL column becomes JSON null here, because Gson's addProperty stores a null
                // String as JsonNull.
                row.addProperty("evolution_nodes", rs.getString("evolution_nodes"));
                // Reads the class columns that were added by ALTER; if one is absent the result
                // set throws, and the outer catch below keeps the row usable.
                try {
                    String raceId = rs.getString("class_race_id");
                    if (raceId != null && !raceId.isBlank()) {
                        row.addProperty("class_race_id", raceId);
                    }
                    String lineId = rs.getString("class_line_id");
                    if (lineId != null && !lineId.isBlank()) {
                        row.addProperty("class_line_id", lineId);
                    }
                    String classKey = rs.getString("class_key");
                    if (classKey != null && !classKey.isBlank()) {
                        row.addProperty("class_key", classKey);
                    }
                    row.addProperty("class_tier", rs.getInt("class_tier"));
                    try {
                        // getInt returns 0 for SQL NULL, so wasNull is what keeps a missing mana
                        // value out of the JSON instead of reporting 0.
                        int mana = rs.getInt("class_mana");
                        if (!rs.wasNull()) {
                            row.addProperty("class_mana", mana);
                        }
                    } catch (SQLException ignored) {
                        // coluna ausente
                    }
                    try {
                        String auraCustom = rs.getString("aura_custom");
                        if (auraCustom != null && !auraCustom.isBlank()) {
                            row.addProperty("aura_custom", auraCustom);
                        }
                    } catch (SQLException ignored) {
                        // coluna ausente
                    }
                    try {
                        String dwarfStature = rs.getString("dwarf_stature");
                        if (dwarfStature != null && !dwarfStature.isBlank()) {
                            row.addProperty("dwarf_stature", dwarfStature);
                        }
                    } catch (SQLException ignored) {
                        // coluna ausente
                    }
                    try {
                        String purchased = rs.getString("class_purchased_powers");
                        if (purchased != null && !purchased.isBlank()) {
                            row.addProperty("class_purchased_powers", purchased);
                        }
                    } catch (SQLException ignored) {
                        // coluna ausente
                    }
                    try {
                        String enabled = rs.getString("class_enabled_powers");
                        if (enabled != null && !enabled.isBlank()) {
                            row.addProperty("class_enabled_powers", enabled);
                        }
                    } catch (SQLException ignored) {
                        // coluna ausente
                    }
                    try {
                        double walletCoins = rs.getDouble("wallet_coins");
                        if (!rs.wasNull()) {
                            row.addProperty("wallet_coins", walletCoins);
                        }
                    } catch (SQLException ignored) {
                        // coluna ausente
                    }
                    try {
                        // The inner try blocks let later columns still be read when a single one
                        // is missing.
                        row.addProperty("player_kills", rs.getInt("player_kills"));
                    } catch (SQLException ignored) {
                        // coluna ausente
                    }
                    try {
                        row.addProperty("player_deaths", rs.getInt("player_deaths"));
                    } catch (SQLException ignored) {
                        // coluna ausente
                    }
                } catch (SQLException ignored) {
                    // Reached only when class_race_id, class_line_id, class_key or class_tier
                    // cannot be read; fields added before the failure stay, and class_tier is set
                    // to 0.
                    row.addProperty("class_tier", 0);
                }
                return row;
            }
        }
    }

    /**
     * Creates a default level-1 row for the player if none exists; an existing row is left
     * untouched.
     */
    public static void ensurePlayerRow(Path dbPath, String uuidCompact) throws SQLException {
        synchronized (DB_IO_LOCK) {
            ensurePlayerRow0(dbPath, uuidCompact);
        }
    }

    private static void ensurePlayerRow0(Path dbPath, String uuidCompact) throws SQLException {
        // The existence check and the insert both run under DB_IO_LOCK, so two callers cannot both
        // see the row as missing.
        if (readPlayerRow0(dbPath, uuidCompact) != null) {
            return;
        }
        JsonObject row = new JsonObject();
        // A blank UUID still reaches upsertPlayerRow0, which then writes a row keyed by the empty
        // string.
        row.addProperty("minecraft_uuid", normalizeUuidCompact(uuidCompact));
        row.addProperty("level", 1);
        row.addProperty("xp", 0);
        row.addProperty("unspent_points", 0);
        row.addProperty("stat_vida", 0);
        row.addProperty("stat_forca", 0);
        row.addProperty("stat_destreza", 0);
        row.addProperty("stat_agilidade", 0);
        row.addProperty("stat_sorte", 0);
        row.addProperty("stat_inteligencia", 0);
        row.addProperty("stat_resistencia", 0);
        row.addProperty("stat_arcano", 0);
        row.addProperty("evolution_nodes", "{}");
        row.addProperty("player_kills", 0);
        row.addProperty("player_deaths", 0);
        // Goes through the full upsert, whose combat merge finds no row and keeps the zero counts.
        upsertPlayerRow0(dbPath, row);
    }

    /**
     * Sync insert: DO NOTHING on conflict leaves any existing row, including its level and XP,
     * exactly as stored.
     */
    private static void upsertPlayerRowOnConnection(Connection conn, JsonObject row) throws SQLException {
        // Only the first 14 columns are listed; the class, wallet and combat columns of a new row
        // take their table defaults or NULL.
        try (var ps = conn.prepareStatement("""
INSERT INTO player_rpg (
  minecraft_uuid, level, xp, unspent_points,
  stat_vida, stat_forca, stat_destreza, stat_agilidade, stat_sorte,
  stat_inteligencia, stat_resistencia, stat_arcano, rpg_kind, evolution_nodes
) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)
ON CONFLICT(minecraft_uuid) DO NOTHING
""")) {
            bindPlayerRowSyncInsert(ps, row);
            ps.executeUpdate();
        }
    }

    /** Sync nao regride progresso: INSERT ON CONFLICT DO NOTHING. */
    private static void bindPlayerRowSyncInsert(PreparedStatement ps, JsonObject row) throws SQLException {
        // Binds the same first 14 values as bindPlayerRow, with the same dash stripping,
        // blank-to-NULL and "{}" rules.
        String uuid = stringVal(row, "minecraft_uuid").replace("-", "").toLowerCase();
        ps.setString(1, uuid);
        ps.setInt(2, intVal(row, "level", 1));
        ps.setLong(3, longVal(row, "xp", 0));
        ps.setInt(4, intVal(row, "unspent_points", 0));
        ps.setInt(5, intVal(row, "stat_vida", 0));
        ps.setInt(6, intVal(row, "stat_forca", 0));
        ps.setInt(7, intVal(row, "stat_destreza", 0));
        ps.setInt(8, intVal(row, "stat_agilidade", 0));
        ps.setInt(9, intVal(row, "stat_sorte", 0));
        ps.setInt(10, intVal(row, "stat_inteligencia", 0));
        ps.setInt(11, intVal(row, "stat_resistencia", 0));
        ps.setInt(12, intVal(row, "stat_arcano", 0));
        String kind = stringVal(row, "rpg_kind");
        if (kind.isBlank()) {
            ps.setNull(13, Types.VARCHAR);
        } else {
            ps.setString(13, kind);
        }
        String nodes = stringVal(row, "evolution_nodes");
        ps.setString(14, nodes.isBlank() ? "{}" : nodes);
    }

    /**
     * Returns one JSON object per stored player, ordered from highest level down.
     */
    public static JsonArray readAllPlayerLevels(Path dbPath) throws SQLException {
        synchronized (DB_IO_LOCK) {
            return readAllPlayerLevels0(dbPath);
        }
    }

    private static JsonArray readAllPlayerLevels0(Path dbPath) throws SQLException {
        ensureSchemaOnce(dbPath);
        Connection conn = open(dbPath);
        JsonArray result = new JsonArray();
        // Rows of equal level come back in whatever order SQLite returns them, since level is the
        // only sort key.
        try (var stmt = conn.createStatement();
             var rs = stmt.executeQuery("SELECT minecraft_uuid, level, last_known_name, class_race_id, class_line_id, class_key, class_tier FROM player_rpg ORDER BY level DESC")) {
            while (rs.next()) {
                JsonObject entry = new JsonObject();
                // The key is named uuid here, not minecraft_uuid as in readPlayerRow.
                entry.addProperty("uuid", rs.getString("minecraft_uuid"));
                entry.addProperty("level", rs.getInt("level"));
                String name = rs.getString("last_known_name");
                // A NULL or blank name is always emitted as "", so every entry has a name key.
                entry.addProperty("name", name != null && !name.isBlank() ? name : "");
                String raceId = rs.getString("class_race_id");
                if (raceId != null && !raceId.isBlank()) {
                    entry.addProperty("class_race_id", raceId);
                }
                String lineId = rs.getString("class_line_id");
                if (lineId != null && !lineId.isBlank()) {
                    entry.addProperty("class_line_id", lineId);
                }
                String classKey = rs.getString("class_key");
                if (classKey != null && !classKey.isBlank()) {
                    entry.addProperty("class_key", classKey);
                }
                // class_tier is NOT NULL DEFAULT 0, so it is always present, while the other class
                // fields appear only when set.
                entry.addProperty("class_tier", rs.getInt("class_tier"));
                result.add(entry);
            }
        }
        return result;
    }

    /**
     * Stores the player's last seen name on an existing row.
     */
    public static void updateLastKnownName(Path dbPath, String uuidCompact, String name) throws SQLException {
        synchronized (DB_IO_LOCK) {
            updateLastKnownName0(dbPath, uuidCompact, name);
        }
    }

    private static void updateLastKnownName0(Path dbPath, String uuidCompact, String name) throws SQLException {
        String compact = normalizeUuidCompact(uuidCompact);
        // A blank UUID or name skips the write, so a known name is never erased with an empty one.
        if (compact.isBlank() || name == null || name.isBlank()) return;
        ensureSchemaOnce(dbPath);
        Connection conn = open(dbPath);
        // An UPDATE only: with no row for the UUID no row changes and nothing is created.
        try (var ps = conn.prepareStatement("UPDATE player_rpg SET last_known_name = ? WHERE minecraft_uuid = ?")) {
            ps.setString(1, name);
            ps.setString(2, compact);
            ps.executeUpdate();
        }
    }

    /**
     * Canonical key form: null becomes "", dashes are dropped, then trimmed and lower-cased; "
     * AB-CD " becomes "abcd".
     */
    private static String normalizeUuidCompact(String raw) {
        return raw == null ? "" : raw.replace("-", "").trim().toLowerCase();
    }

    /**
     * A string value is parsed by Gson's getAsBoolean, so "true" gives true, while a number such
     * as 1 gives false; there is no catch, so a value Gson cannot read throws.
     */
    private static boolean bool(JsonObject json, String key) {
        // A missing or null key reads as false.
        return json.has(key) && !json.get(key).isJsonNull() && json.get(key).getAsBoolean();
    }

    /**
     * Returns fallback for a missing or null key and for any value Gson cannot read as an int; for
     * example "12" gives 12 and "abc" gives the fallback.
     */
    private static int intVal(JsonObject json, String key, int fallback) {
        if (!json.has(key) || json.get(key).isJsonNull()) return fallback;
        try {
            return json.get(key).getAsInt();
        } catch (Exception ignored) {
            return fallback;
        }
    }

    /**
     * Same rules as intVal, for long values such as xp.
     */
    private static long longVal(JsonObject json, String key, long fallback) {
        if (!json.has(key) || json.get(key).isJsonNull()) return fallback;
        try {
            return json.get(key).getAsLong();
        } catch (Exception ignored) {
            return fallback;
        }
    }

    /**
     * Same rules as intVal, for double values such as the per-point multipliers.
     */
    private static double doubleVal(JsonObject json, String key, double fallback) {
        if (!json.has(key) || json.get(key).isJsonNull()) return fallback;
        try {
            return json.get(key).getAsDouble();
        } catch (Exception ignored) {
            return fallback;
        }
    }

    /**
     * Returns "" for a missing or null key and for objects or arrays that getAsString rejects, so
     * callers can test isBlank without a null check; a number comes back as its text.
     */
    private static String stringVal(JsonObject json, String key) {
        if (!json.has(key) || json.get(key).isJsonNull()) return "";
        try {
            return json.get(key).getAsString();
        } catch (Exception ignored) {
            return "";
        }
    }
}
