/*
 * Loads and saves a player's aura settings, stored as a JSON string in the aura_custom column of
 * the player's RPG row, with a per-UUID memory cache in front. load returns the cached value when
 * present; otherwise it resolves the row from the row cache or SQLite, parses it or falls back to
 * defaults, and caches the result. save writes the column to SQLite and then refreshes the row
 * cache, this cache and the outline handler.
 */
package br.com.torsania.truperpg.playerclass;

import br.com.torsania.truperpg.rpg.PlayerRpgRowCache;
import br.com.torsania.truperpg.storage.GameSqliteStore;
import br.com.torsania.truperpg.storage.TrupeServerPaths;

import com.google.gson.JsonObject;

import java.sql.SQLException;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class AuraCustomizationStore {
    private static final String COLUMN = "aura_custom";
    /**
     * Keyed by UUID alone, so the auraType and classKey of the first load decide which defaults
     * are cached. Later loads with another type get that same value until invalidate removes it.
     */
    private static final Map<UUID, AuraCustomization> MEMORY_CACHE = new ConcurrentHashMap<>();

    private AuraCustomizationStore() {
    }

    public static void invalidate(UUID uuid) {
        if (uuid != null) MEMORY_CACHE.remove(uuid);
    }

    public static AuraCustomization load(UUID uuid, String auraType) throws SQLException {
        return load(uuid, auraType, "");
    }

    public static AuraCustomization load(UUID uuid, String auraType, String classKey) throws SQLException {
        // ConcurrentHashMap rejects null keys, so a null uuid throws here.
        AuraCustomization cached = MEMORY_CACHE.get(uuid);
        if (cached != null) return cached;

        JsonObject row = resolveRow(uuid);
        AuraCustomization loaded;
        // A missing row, a missing column or a JSON null all give defaults, and those defaults are
        // cached like a stored value.
        if (row == null || !row.has(COLUMN) || row.get(COLUMN).isJsonNull()) {
            loaded = AuraCustomization.defaultsFor(auraType, classKey);
        } else {
            loaded = AuraCustomization.fromJson(row.get(COLUMN).getAsString(), auraType, classKey);
        }
        MEMORY_CACHE.put(uuid, loaded);
        return loaded;
    }

    public static void save(UUID uuid, AuraCustomization customization) throws SQLException {
        if (uuid == null || customization == null) return;
        JsonObject row = resolveRow(uuid);
        // Saving requires an existing player row; it never creates one.
        if (row == null) throw new SQLException("Jogador RPG nao encontrado.");
        row.addProperty(COLUMN, customization.toJsonString());
        // The database is written before any cache, so if the upsert throws, none of the three
        // caches are updated.
        GameSqliteStore.upsertPlayerRow(TrupeServerPaths.gameDatabasePath(), row);
        PlayerRpgRowCache.put(uuid, row);
        MEMORY_CACHE.put(uuid, customization);
        ClassAuraOutlineHandler.invalidate(uuid);
    }

    private static JsonObject resolveRow(UUID uuid) throws SQLException {
        JsonObject cached = PlayerRpgRowCache.get(uuid);
        if (cached != null) return cached;
        // The database key is the UUID in lower case without hyphens; 123E4567-E89B-... becomes
        // 123e4567e89b....
        String compact = uuid.toString().replace("-", "").toLowerCase();
        return GameSqliteStore.readPlayerRow(TrupeServerPaths.gameDatabasePath(), compact);
    }
}
