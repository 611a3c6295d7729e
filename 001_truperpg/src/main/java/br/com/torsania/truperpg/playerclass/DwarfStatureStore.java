/*
 * Persists stature settings as a JSON string inside the player's RPG row, in the "dwarf_stature"
 * column. The row is looked up in PlayerRpgRowCache first and in the SQLite game database after
 * that. A save writes the whole row back to the database and then to the cache, so the next load
 * sees it.
 */
package br.com.torsania.truperpg.playerclass;

import br.com.torsania.truperpg.rpg.PlayerRpgRowCache;
import br.com.torsania.truperpg.storage.GameSqliteStore;
import br.com.torsania.truperpg.storage.TrupeServerPaths;

import com.google.gson.JsonObject;

import java.sql.SQLException;
import java.util.UUID;

public final class DwarfStatureStore {
    private static final String COLUMN = "dwarf_stature";

    private DwarfStatureStore() {}

    /**
     * A missing row, a missing column or a null column gives DEFAULT rather than an error. Only
     * database access can throw.
     */
    public static DwarfStatureSettings load(UUID uuid) throws SQLException {
        JsonObject row = resolveRow(uuid);
        if (row != null && row.has(COLUMN) && !row.get(COLUMN).isJsonNull()) {
            return DwarfStatureSettings.fromJson(row.get(COLUMN).getAsString());
        }
        return DwarfStatureSettings.DEFAULT;
    }

    /**
     * Null arguments do nothing. A player without an RPG row causes an exception, because there is
     * no row to upsert into.
     */
    public static void save(UUID uuid, DwarfStatureSettings settings) throws SQLException {
        if (uuid == null || settings == null) {
            return;
        }
        JsonObject row = resolveRow(uuid);
        if (row == null) {
            throw new SQLException("Jogador RPG nao encontrado.");
        }
        // Only this column is changed; the rest of the resolved row is written back as it was.
        row.addProperty(COLUMN, settings.toJsonString());
        GameSqliteStore.upsertPlayerRow(TrupeServerPaths.gameDatabasePath(), row);
        // The cache is updated after the upsert, so a failed database write leaves the cache as it
        // was.
        PlayerRpgRowCache.put(uuid, row);
    }

    /**
     * The cache is checked first, so a cached row is used without touching the database.
     */
    private static JsonObject resolveRow(UUID uuid) throws SQLException {
        JsonObject cached = PlayerRpgRowCache.get(uuid);
        if (cached != null) {
            return cached;
        }
        // Database rows are keyed by the UUID without dashes, in lower case.
        String compact = uuid.toString().replace("-", "").toLowerCase();
        return GameSqliteStore.readPlayerRow(TrupeServerPaths.gameDatabasePath(), compact);
    }
}
