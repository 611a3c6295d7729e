/*
 * Keeps each player's RPG row JSON in memory, in a concurrent map keyed by UUID. Every write or
 * removal also drops that player's resolved class powers and effective stats, so those caches are
 * rebuilt from the current row.
 */
package br.com.torsania.truperpg.rpg;

import br.com.torsania.truperpg.playerclass.ClassPowerCache;

import com.google.gson.JsonObject;

import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Cache em memória das linhas de jogador RPG.
 */
public final class PlayerRpgRowCache {
    private static final ConcurrentHashMap<UUID, JsonObject> ROWS = new ConcurrentHashMap<>();

    private PlayerRpgRowCache() {
    }

    /**
     * Returns the stored object itself. Edits made through it change the cached row but do not
     * clear the derived caches the way put does.
     */
    public static JsonObject get(UUID uuid) {
        if (uuid == null) {
            return null;
        }
        return ROWS.get(uuid);
    }

    public static void put(UUID uuid, JsonObject row) {
        if (uuid == null || row == null) {
            return;
        }
        ROWS.put(uuid, row);
        ClassPowerCache.invalidateResolved(uuid);
        EffectiveStatCache.invalidate(uuid);
    }

    public static void invalidate(UUID uuid) {
        if (uuid == null) {
            return;
        }
        ROWS.remove(uuid);
        ClassPowerCache.invalidateResolved(uuid);
        EffectiveStatCache.invalidate(uuid);
    }

    public static void invalidateAll() {
        ROWS.clear();
        ClassPowerCache.invalidateAll();
        EffectiveStatCache.invalidateAll();
    }
}
