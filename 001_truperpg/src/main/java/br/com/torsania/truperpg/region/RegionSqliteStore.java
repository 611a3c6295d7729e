/*
 * Persists protected regions in the wg_regions table of the game's SQLite database, with one row
 * per dimension and region id. Every public method first calls ensureSchema and then opens its own
 * short-lived connection through open, so no connection is shared between calls. Flags are stored
 * as a JSON object mapping flag id to state id. Owners and members are stored as JSON arrays of
 * UUIDs, and readRow with deserializeFlags turns a row back into a ProtectedRegion.
 */
package br.com.torsania.truperpg.region;

import br.com.torsania.truperpg.storage.TrupeServerPaths;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;

public final class RegionSqliteStore {
    private static final Gson GSON = new Gson();
    /**
     * Gson needs this captured generic type to write and read Set<UUID> as a JSON array of UUID
     * strings, not as a raw collection.
     */
    private static final Type UUID_SET_TYPE = new TypeToken<Set<UUID>>() {}.getType();
    // The database the schema was made in: a second world started in the same JVM has its own.
    private static volatile java.nio.file.Path schemaReady;

    private RegionSqliteStore() {
    }

    public static void ensureSchema() throws SQLException {
        // The CREATE statement is skipped only when the current database path equals the one
        // already prepared. A path change, such as another world in the same JVM, runs it again,
        // and IF NOT EXISTS keeps the rerun harmless.
        if (TrupeServerPaths.gameDatabasePath().equals(schemaReady)) {
            return;
        }

        try (Connection conn = open();
             Statement stmt = conn.createStatement()) {
            stmt.execute("""
                    CREATE TABLE IF NOT EXISTS wg_regions (
                      dimension TEXT NOT NULL,
                      region_id TEXT NOT NULL,
                      min_x INTEGER NOT NULL,
                      min_y INTEGER NOT NULL,
                      min_z INTEGER NOT NULL,
                      max_x INTEGER NOT NULL,
                      max_y INTEGER NOT NULL,
                      max_z INTEGER NOT NULL,
                      priority INTEGER NOT NULL DEFAULT 0,
                      parent_id TEXT,
                      flags_json TEXT NOT NULL DEFAULT '{}',
                      owners_json TEXT NOT NULL DEFAULT '[]',
                      members_json TEXT NOT NULL DEFAULT '[]',
                      PRIMARY KEY (dimension, region_id)
                    )
                    """);
            // The path is recorded only after the statement succeeds, so a failed CREATE is
            // retried on the next call.
            schemaReady = TrupeServerPaths.gameDatabasePath();
        }
    }

    public static Map<String, Map<String, ProtectedRegion>> loadAll() throws SQLException {
        ensureSchema();
        Map<String, Map<String, ProtectedRegion>> byDimension = new HashMap<>();

        try (Connection conn = open();
             PreparedStatement ps = conn.prepareStatement("SELECT * FROM wg_regions");
             ResultSet rs = ps.executeQuery()) {
            while (rs.next()) {
                String dimension = rs.getString("dimension");
                ProtectedRegion region = readRow(rs);
                // The returned map is keyed by dimension and then by lower-cased region id, so
                // callers can look regions up case-insensitively.
                byDimension.computeIfAbsent(dimension, ignored -> new HashMap<>())
                        .put(region.id().toLowerCase(), region);
            }
        }

        return byDimension;
    }

    /**
     * Inserts a new row or overwrites every non-key column of an existing one, so saving the same
     * region twice leaves a single row.
     */
    public static void saveRegion(String dimension, ProtectedRegion region) throws SQLException {
        ensureSchema();
        try (Connection conn = open();
             PreparedStatement ps = conn.prepareStatement("""
                     INSERT INTO wg_regions (
                       dimension, region_id, min_x, min_y, min_z, max_x, max_y, max_z,
                       priority, parent_id, flags_json, owners_json, members_json
                     ) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)
                     ON CONFLICT(dimension, region_id) DO UPDATE SET
                       min_x = excluded.min_x,
                       min_y = excluded.min_y,
                       min_z = excluded.min_z,
                       max_x = excluded.max_x,
                       max_y = excluded.max_y,
                       max_z = excluded.max_z,
                       priority = excluded.priority,
                       parent_id = excluded.parent_id,
                       flags_json = excluded.flags_json,
                       owners_json = excluded.owners_json,
                       members_json = excluded.members_json
                     """)) {
            ps.setString(1, dimension);
            // Ids are lower-cased on write, which matches the keys built by loadAll and the lookup
            // in deleteRegion. For example, "Spawn" and "spawn" address the same row.
            ps.setString(2, region.id().toLowerCase());
            ps.setInt(3, region.min().getX());
            ps.setInt(4, region.min().getY());
            ps.setInt(5, region.min().getZ());
            ps.setInt(6, region.max().getX());
            ps.setInt(7, region.max().getY());
            ps.setInt(8, region.max().getZ());
            ps.setInt(9, region.priority());
            ps.setString(10, region.parentId());
            ps.setString(11, serializeFlags(region.flags()));
            // Both sets are written with the declared Set<UUID> type so they read back as UUIDs in
            // readRow.
            ps.setString(12, GSON.toJson(region.membership().owners(), UUID_SET_TYPE));
            ps.setString(13, GSON.toJson(region.membership().members(), UUID_SET_TYPE));
            ps.executeUpdate();
        }
    }

    public static void deleteRegion(String dimension, String regionId) throws SQLException {
        ensureSchema();
        try (Connection conn = open();
             PreparedStatement ps = conn.prepareStatement("DELETE FROM wg_regions WHERE dimension = ? AND region_id = ?")) {
            ps.setString(1, dimension);
            // Lower-casing here matches how saveRegion stored the id. A row that does not exist is
            // simply not deleted, and no error is raised.
            ps.setString(2, regionId.toLowerCase());
            ps.executeUpdate();
        }
    }

    /**
     * Rebuilds a region from the current row. Priority, parent, flags and membership are applied
     * after construction because the constructor takes only the id and the two corners.
     */
    private static ProtectedRegion readRow(ResultSet rs) throws SQLException {
        String id = rs.getString("region_id");
        BlockPos min = new BlockPos(rs.getInt("min_x"), rs.getInt("min_y"), rs.getInt("min_z"));
        BlockPos max = new BlockPos(rs.getInt("max_x"), rs.getInt("max_y"), rs.getInt("max_z"));
        ProtectedRegion region = new ProtectedRegion(id, min, max);
        region.setPriority(rs.getInt("priority"));
        region.setParentId(rs.getString("parent_id"));
        deserializeFlags(rs.getString("flags_json"), region);

        Set<UUID> owners = GSON.fromJson(rs.getString("owners_json"), UUID_SET_TYPE);
        Set<UUID> members = GSON.fromJson(rs.getString("members_json"), UUID_SET_TYPE);
        // JSON "null" parses to a null set, so an empty set is substituted in that case.
        region.membership().replaceOwners(owners == null ? Set.of() : owners);
        region.membership().replaceMembers(members == null ? Set.of() : members);
        return region;
    }

    private static String serializeFlags(Map<RegionFlag, RegionFlagState> flags) {
        JsonObject json = new JsonObject();
        for (Map.Entry<RegionFlag, RegionFlagState> entry : flags.entrySet()) {
            // Each flag is keyed by its id and stored with its state id, for example
            // {"<flagId>":"<stateId>"}.
            json.addProperty(entry.getKey().id(), entry.getValue().id());
        }
        return GSON.toJson(json);
    }

    private static void deserializeFlags(String raw, ProtectedRegion region) {
        // A null or blank column leaves the region with no flags instead of failing the load.
        if (raw == null || raw.isBlank()) {
            return;
        }
        JsonObject json = GSON.fromJson(raw, JsonObject.class);
        if (json == null) {
            return;
        }
        for (Map.Entry<String, JsonElement> entry : json.entrySet()) {
            // Flag ids that RegionFlag.fromId does not recognise are skipped. States that parse to
            // NONE are also not set, so an unset flag and a NONE flag load the same way.
            RegionFlag.fromId(entry.getKey()).ifPresent(flag -> {
                RegionFlagState state = RegionFlagState.parse(entry.getValue().getAsString());
                if (state != RegionFlagState.NONE) {
                    region.setFlag(flag, state);
                }
            });
        }
    }

    private static Connection open() throws SQLException {
        ensureDriver();
        Path dbPath = TrupeServerPaths.gameDatabasePath();
        // The JDBC URL is built from the absolute, normalized database path, so relative working
        // directories do not change which file is opened.
        return DriverManager.getConnection("jdbc:sqlite:" + dbPath.toAbsolutePath().normalize());
    }

    private static void ensureDriver() throws SQLException {
        try {
            // Loading the class registers the SQLite driver with DriverManager. When the class is
            // absent, the failure is rethrown as SQLException, so callers handle a single
            // exception type.
            Class.forName("org.sqlite.JDBC");
        } catch (ClassNotFoundException error) {
            throw new SQLException("Driver SQLite nao encontrado.", error);
        }
    }
}
