/*
 * Resolves and caches each player's active class power from their cached RPG row, in two
 * collections: resolved powers and players known to have none. A lookup checks the negative set,
 * then the power map, then walks race, line and class key through ClassTreeRegistry into
 * ClassPowerRegistry. Both results stay until invalidateResolved or invalidateAll runs, so one of
 * those must follow any change to the row or the registries.
 */
package br.com.torsania.truperpg.playerclass;

import br.com.torsania.truperpg.rpg.PlayerRpgRowCache;

import com.google.gson.JsonObject;

import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.level.ServerPlayer;

/** Cacheia o poder da classe por jogador a partir do snapshot RPG carregado no login. */
public final class ClassPowerCache {
    private static final ConcurrentHashMap<UUID, ClassPower> CACHE = new ConcurrentHashMap<>();
    private static final Set<UUID> NO_POWER = ConcurrentHashMap.newKeySet();

    private ClassPowerCache() {}

    public static ClassPower activePower(ServerPlayer player) {
        // Returns null without caching anything while the class tree is not loaded, so a later
        // call can still resolve.
        if (player == null || !ClassTreeRegistry.isLoaded()) {
            return null;
        }
        UUID uuid = player.getUUID();
        if (NO_POWER.contains(uuid)) {
            return null;
        }
        ClassPower cached = CACHE.get(uuid);
        if (cached != null) {
            return cached;
        }
        ClassPower resolved = resolveFromRow(PlayerRpgRowCache.get(uuid));
        if (resolved == null) {
            // A missing row also lands here, so a player whose row is not cached yet stays without
            // power until invalidated.
            NO_POWER.add(uuid);
            return null;
        }
        CACHE.put(uuid, resolved);
        return resolved;
    }

    public static void invalidateResolved(UUID uuid) {
        if (uuid != null) {
            CACHE.remove(uuid);
            NO_POWER.remove(uuid);
        }
    }

    public static void invalidateAll() {
        CACHE.clear();
        NO_POWER.clear();
    }

    private static ClassPower resolveFromRow(JsonObject row) {
        if (row == null) {
            return null;
        }
        String raceId = stringVal(row, "class_race_id");
        String lineId = stringVal(row, "class_line_id");
        String classKey = stringVal(row, "class_key");
        // All three ids are required, and any blank one means no power.
        if (raceId.isBlank() || lineId.isBlank() || classKey.isBlank()) {
            return null;
        }
        return ClassTreeRegistry.classEntry(raceId, lineId, classKey)
                .flatMap(ClassPowerRegistry::activePower)
                .orElse(null);
    }

    public static String activeClassKey(ServerPlayer player) {
        if (player == null) {
            return "";
        }
        // Reads the row directly and bypasses both caches.
        JsonObject row = PlayerRpgRowCache.get(player.getUUID());
        return row == null ? "" : stringVal(row, "class_key");
    }

    private static String stringVal(JsonObject row, String key) {
        return row.has(key) && !row.get(key).isJsonNull() ? row.get(key).getAsString() : "";
    }
}
