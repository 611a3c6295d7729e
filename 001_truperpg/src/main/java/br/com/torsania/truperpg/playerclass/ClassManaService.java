/*
 * Keeps each player's class mana in memory by UUID, mirrors it into the class_mana field of their
 * RPG row and saves it to SQLite on request. Reads go through current, which clamps to the
 * level-based maximum and seeds the map from the row, or from a full pool. consume, restore and
 * regenerate update both map and row. Of the members here, only onLevelChanged calls persist, so
 * other changes reach disk when a caller such as the logout handler persists.
 */
package br.com.torsania.truperpg.playerclass;

import br.com.torsania.truperpg.rpg.EffectiveStatCache;
import br.com.torsania.truperpg.storage.GameSqliteStore;
import br.com.torsania.truperpg.storage.TrupeServerPaths;

import com.google.gson.JsonObject;

import java.sql.SQLException;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.level.ServerPlayer;

/** Mana da classe: regeneracao por INT, persistencia em class_mana e sincronizacao HUD. */
public final class ClassManaService {
    /**
     * In-memory mana per player UUID; an absent entry means no value has been read since login, or
     * it was cleared.
     */
    private static final ConcurrentHashMap<UUID, Integer> RUNTIME = new ConcurrentHashMap<>();

    private ClassManaService() {}

    public static int maxMana(JsonObject row) {
        // A row without level counts as level 1, giving 100; level 10 gives 100 + 9 × 5 = 145.
        int level = row != null && row.has("level") ? row.get("level").getAsInt() : 1;
        return ClassManaRules.maxMana(level);
    }

    public static int current(ServerPlayer player, JsonObject row) {
        if (player == null || row == null) {
            return 0;
        }
        UUID uuid = player.getUUID();
        int max = maxMana(row);
        Integer cached = RUNTIME.get(uuid);
        if (cached != null) {
            // Clamped on every read, so a lower maximum also caps a cached value.
            return ClassManaRules.clamp(cached, max);
        }
        int stored = row.has("class_mana") && !row.get("class_mana").isJsonNull()
                ? row.get("class_mana").getAsInt() : max;
        stored = ClassManaRules.clamp(stored, max);
        RUNTIME.put(uuid, stored);
        return stored;
    }

    public static void initializeIfMissing(ServerPlayer player, JsonObject row) {
        if (player == null || row == null) {
            return;
        }
        int max = maxMana(row);
        // An existing value is clamped and written back to both row and map, so the two agree
        // after each call.
        if (row.has("class_mana") && !row.get("class_mana").isJsonNull()) {
            int stored = ClassManaRules.clamp(row.get("class_mana").getAsInt(), max);
            row.addProperty("class_mana", stored);
            RUNTIME.put(player.getUUID(), stored);
            return;
        }
        row.addProperty("class_mana", max);
        RUNTIME.put(player.getUUID(), max);
    }

    /** On level up, max grows by +5/level; a full pool is refilled to the new max. */
    public static void onLevelChanged(UUID uuid, JsonObject row, int oldLevel, int newLevel) throws SQLException {
        if (uuid == null || row == null || newLevel <= oldLevel) {
            return;
        }
        int oldMax = ClassManaRules.maxMana(oldLevel);
        int newMax = ClassManaRules.maxMana(newLevel);
        int current = row.has("class_mana") ? row.get("class_mana").getAsInt() : oldMax;
        // A full pool is refilled and anything less is kept: from level 1 to 3 the max goes from
        // 100 to 110, so 100 becomes 110 while 60 stays 60.
        if (current >= oldMax) {
            current = newMax;
        } else {
            current = ClassManaRules.clamp(current, newMax);
        }
        row.addProperty("class_mana", current);
        RUNTIME.put(uuid, current);
        persist(row);
    }

    public static boolean consume(ServerPlayer player, JsonObject row, int amount) throws SQLException {
        if (player == null || row == null || amount <= 0) {
            return false;
        }
        int current = current(player, row);
        // Too little mana leaves everything unchanged and returns false; a successful spend is not
        // persisted here.
        if (current < amount) {
            return false;
        }
        int next = current - amount;
        row.addProperty("class_mana", next);
        RUNTIME.put(player.getUUID(), next);
        ClassManaSync.send(player, row);
        return true;
    }

    public static void restore(ServerPlayer player, JsonObject row, int amount) {
        if (player == null || row == null || amount <= 0) {
            return;
        }
        int max = maxMana(row);
        int current = current(player, row);
        int next = Math.min(max, current + amount);
        // Already at max means nothing changes and no packet is sent.
        if (next == current) {
            return;
        }
        row.addProperty("class_mana", next);
        RUNTIME.put(player.getUUID(), next);
        ClassManaSync.send(player, row);
    }

    public static boolean regenerate(ServerPlayer player, JsonObject row) {
        if (player == null || row == null) {
            return false;
        }
        int max = maxMana(row);
        int current = current(player, row);
        if (current >= max) {
            return false;
        }
        double intelligence = EffectiveStatCache.intelligence(player.getUUID(), row);
        // With intelligence 0.5 the multiplier is 1.5, so 5 × 1.5 = 7.5 rounds to 8; negative
        // intelligence counts as 0, giving 5. From 140 of 145, the next line caps the result at
        // 145.
        int regen = ClassManaRules.regenPerTick(intelligence);
        int next = Math.min(max, current + regen);
        row.addProperty("class_mana", next);
        RUNTIME.put(player.getUUID(), next);
        // Reports a change but sends nothing, so the caller decides when to sync.
        return true;
    }

    public static void persist(JsonObject row) throws SQLException {
        // Rows without minecraft_uuid are skipped without error.
        if (row == null || !row.has("minecraft_uuid")) {
            return;
        }
        GameSqliteStore.upsertPlayerRow(TrupeServerPaths.gameDatabasePath(), row);
    }

    public static void clearRuntime(UUID uuid) {
        if (uuid != null) {
            RUNTIME.remove(uuid);
        }
    }

    public static Integer runtimeMana(UUID uuid) {
        // Null when no runtime value is held, which the logout handler reads as keeping the row's
        // value.
        return uuid == null ? null : RUNTIME.get(uuid);
    }
}
