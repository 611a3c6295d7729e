/*
 * Keeps a per-entity-type spawn level in a SQLite table, along with a meta table that records the
 * last startup purge version. Reads go through an in-memory cache, and a row holding 0 is created
 * on the first lookup of a type. advanceAfterKill changes only the cache and a dirty map, and
 * flushDirty later writes that map in one transaction. Every public method runs under one monitor,
 * so the two maps, the schema flag and the shared connection are only touched by one thread at a
 * time.
 */
package br.com.torsania.truperpg.moblevel;

import br.com.torsania.truperpg.TrupeRpg;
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

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.EntityType;

/**
 * Persistencia SQLite do nivel por tipo de entidade.
 */
public final class MobLevelSqliteStore {

    /**
     * Monitor guarding the maps, the connection and the schema flag; close() calls flushDirty()
     * while holding it, which works because Java monitors are reentrant.
     */
    private static final Object LOCK = new Object();
    private static volatile boolean schemaReady;
    private static volatile Connection sharedConnection;
    /**
     * Type id to last known level, filled by reads and kills and emptied only by close().
     */
    private static final Map<String, Integer> cachedSpawnLevels = new HashMap<>();
    /**
     * Levels not yet written to the database; an entry stays here until a flush commits it.
     */
    private static final Map<String, Integer> dirtySpawnLevels = new HashMap<>();

    private MobLevelSqliteStore() {
    }

    /**
     * Returns 0 for a null or unregistered type, and also when reading fails, so callers always
     * get a usable level.
     */
    public static int currentSpawnLevel(EntityType<?> entityType) {
        String typeId = entityTypeId(entityType);
        if (typeId.isBlank()) {
            return 0;
        }
        synchronized (LOCK) {
            try {
                return readSpawnLevelLocked(typeId);
            } catch (SQLException error) {
                TrupeRpg.LOGGER.warn("Falha ao ler nivel de spawn para {}: {}", typeId, error.getMessage());
                return 0;
            }
        }
    }

    /**
     * Adds one to the current level in memory only, so for example a cached 4 becomes 5 in both
     * maps with no database write until flushDirty.
     */
    public static void advanceAfterKill(EntityType<?> entityType) {
        String typeId = entityTypeId(entityType);
        if (typeId.isBlank()) {
            return;
        }
        synchronized (LOCK) {
            try {
                // If the type was never seen, this read first inserts a row with 0, so the first
                // kill gives 1.
                int current = readSpawnLevelLocked(typeId);
                int next = current + 1;
                cachedSpawnLevels.put(typeId, next);
                dirtySpawnLevels.put(typeId, next);
            } catch (SQLException error) {
                TrupeRpg.LOGGER.warn("Falha ao avancar nivel de spawn para {}: {}", typeId, error.getMessage());
            }
        }
    }

    /**
     * Upserts every dirty entry in one batch and transaction; if anything fails it rolls back and
     * keeps the dirty map, so the same entries are retried on the next flush.
     */
    public static void flushDirty() {
        synchronized (LOCK) {
            if (dirtySpawnLevels.isEmpty()) {
                return;
            }
            try {
                ensureSchema();
                Connection conn = open();
                // Auto-commit is turned off only for this batch and restored in the finally block,
                // because the other writers rely on each statement committing alone.
                conn.setAutoCommit(false);
                try (java.sql.PreparedStatement ps = conn.prepareStatement("""
                    INSERT INTO mob_type_spawn_level (entity_type_id, level, updated_at)
                    VALUES (?, ?, datetime('now'))
                    ON CONFLICT(entity_type_id) DO UPDATE SET
                      level = excluded.level,
                      updated_at = datetime('now')
                    """)) {
                    for (var entry : dirtySpawnLevels.entrySet()) {
                        ps.setString(1, entry.getKey());
                        // Values are sanitized here because the increments in advanceAfterKill are
                        // stored raw.
                        ps.setInt(2, MobLevelConstants.sanitizeLevel(entry.getValue()));
                        ps.addBatch();
                    }
                    ps.executeBatch();
                    conn.commit();
                    // Cleared only after the commit succeeds.
                    dirtySpawnLevels.clear();
                } catch (SQLException error) {
                    conn.rollback();
                    throw error;
                } finally {
                    conn.setAutoCommit(true);
                }
            } catch (SQLException error) {
                TrupeRpg.LOGGER.warn("Falha ao gravar niveis de mob pendentes: {}", error.getMessage());
            }
        }
    }

    /**
     * Writes pending levels before dropping the connection, then resets the schema flag and both
     * maps so the next call rechecks the tables and reloads from disk.
     */
    public static void close() {
        synchronized (LOCK) {
            flushDirty();
            if (sharedConnection != null) {
                try {
                    sharedConnection.close();
                } catch (SQLException ignored) {
                }
                sharedConnection = null;
            }
            schemaReady = false;
            cachedSpawnLevels.clear();
            dirtySpawnLevels.clear();
        }
    }

    /**
     * A database with no stored version reads as 0, so any required version of 1 or more asks for
     * a purge.
     */
    public static boolean needsStartupPurge(int requiredVersion) throws SQLException {
        synchronized (LOCK) {
            return readStartupPurgeVersionLocked() < requiredVersion;
        }
    }

    public static void markStartupPurgeComplete(int version) throws SQLException {
        synchronized (LOCK) {
            ensureSchema();
            try (Connection conn = open();
                 java.sql.PreparedStatement ps = conn.prepareStatement("""
                    INSERT INTO mob_level_meta (meta_key, meta_value)
                    VALUES ('startup_purge_version', ?)
                    ON CONFLICT(meta_key) DO UPDATE SET meta_value = excluded.meta_value
                    """)) {
                ps.setInt(1, version);
                ps.executeUpdate();
            }
        }
    }

    private static int readStartupPurgeVersionLocked() throws SQLException {
        ensureSchema();
        try (Connection conn = open();
             java.sql.PreparedStatement ps = conn.prepareStatement(
                 "SELECT meta_value FROM mob_level_meta WHERE meta_key = 'startup_purge_version'");
             ResultSet rs = ps.executeQuery()) {
            if (rs.next()) {
                // Negative stored values count as 0.
                return Math.max(0, rs.getInt("meta_value"));
            }
        }
        return 0;
    }

    /**
     * Returns the registry key as text, or an empty string that callers treat as "skip".
     */
    private static String entityTypeId(EntityType<?> entityType) {
        if (entityType == null) {
            return "";
        }
        Identifier id = BuiltInRegistries.ENTITY_TYPE.getKey(entityType);
        return id == null ? "" : id.toString();
    }

    /**
     * Cache first, then the table, and finally an inserted 0 row when the type is absent; a cached
     * value is sanitized again on every read.
     */
    private static int readSpawnLevelLocked(String typeId) throws SQLException {
        Integer cached = cachedSpawnLevels.get(typeId);
        if (cached != null) {
            return MobLevelConstants.sanitizeLevel(cached);
        }

        ensureSchema();
        try (Connection conn = open();
             java.sql.PreparedStatement ps = conn.prepareStatement(
                 "SELECT level FROM mob_type_spawn_level WHERE entity_type_id = ?")) {
            ps.setString(1, typeId);
            try (ResultSet rs = ps.executeQuery()) {
                if (rs.next()) {
                    // Stored values are clamped to at least 0 and then sanitized.
                    int level = MobLevelConstants.sanitizeLevel(Math.max(0, rs.getInt("level")));
                    cachedSpawnLevels.put(typeId, level);
                    // If cleaning changed the stored value, for example a stored -3 turning into
                    // something other than -3, it is queued as dirty so the next flush writes the
                    // corrected value back.
                    if (level != rs.getInt("level")) {
                        dirtySpawnLevels.put(typeId, level);
                    }
                    return level;
                }
            }
        }

        // Stores 0 at once, so later reads find a row instead of inserting again.
        writeSpawnLevelLocked(typeId, 0);
        cachedSpawnLevels.put(typeId, 0);
        return 0;
    }

    private static void writeSpawnLevelLocked(String typeId, int level) throws SQLException {
        int sanitized = MobLevelConstants.sanitizeLevel(level);
        try (Connection conn = open();
             java.sql.PreparedStatement ps = conn.prepareStatement("""
                INSERT INTO mob_type_spawn_level (entity_type_id, level, updated_at)
                VALUES (?, ?, datetime('now'))
                ON CONFLICT(entity_type_id) DO UPDATE SET
                  level = excluded.level,
                  updated_at = datetime('now')
                """)) {
            ps.setString(1, typeId);
            ps.setInt(2, sanitized);
            ps.executeUpdate();
        }
    }

    /**
     * Creates both tables once per open cycle; the flag skips this work until close() resets it.
     */
    private static void ensureSchema() throws SQLException {
        if (schemaReady) {
            return;
        }
        try (Connection conn = open();
             Statement stmt = conn.createStatement()) {
            stmt.execute("""
                CREATE TABLE IF NOT EXISTS mob_type_spawn_level (
                  entity_type_id TEXT PRIMARY KEY,
                  level INTEGER NOT NULL DEFAULT 0,
                  updated_at TEXT DEFAULT (datetime('now'))
                )
                """);
            stmt.execute("""
                CREATE TABLE IF NOT EXISTS mob_level_meta (
                  meta_key TEXT PRIMARY KEY,
                  meta_value INTEGER NOT NULL DEFAULT 0
                )
                """);
            schemaReady = true;
        }
    }

    /**
     * Reuses the shared connection while it is open and otherwise opens a new one on the game
     * database path, setting WAL journaling and NORMAL sync on each new connection.
     */
    private static Connection open() throws SQLException {
        ensureDriver();
        if (sharedConnection != null && !sharedConnection.isClosed()) {
            return sharedConnection;
        }
        Path dbPath = TrupeServerPaths.gameDatabasePath();
        sharedConnection = DriverManager.getConnection("jdbc:sqlite:" + dbPath.toAbsolutePath().normalize());
        try (Statement pragma = sharedConnection.createStatement()) {
            pragma.execute("PRAGMA journal_mode=WAL");
            pragma.execute("PRAGMA synchronous=NORMAL");
        }
        return sharedConnection;
    }

    /**
     * Loading the class registers the SQLite driver; if it is missing, the failure becomes an
     * SQLException, so the callers' existing handlers deal with it.
     */
    private static void ensureDriver() throws SQLException {
        try {
            Class.forName("org.sqlite.JDBC");
        } catch (ClassNotFoundException error) {
            throw new SQLException("Driver SQLite nao encontrado.", error);
        }
    }
}
