/*
 * Keeps each player's class mana in two places that its methods update together: a process-wide
 * map from UUID to a runtime value, and the class_mana property of the player's JSON row. Reads go
 * through current, which seeds the map from the row on first use, and each change writes the new
 * value to both places. The maximum comes from the row's level via ClassManaRules. Only
 * onLevelChanged, refillToMax and persist write the row to the SQLite store; consume, restore and
 * regenerate stay in memory until a caller persists.
 */
package br.com.torsania.truperpg.playerclass;

import br.com.torsania.truperpg.attribute.TrupeCustomAttributeReader;
import br.com.torsania.truperpg.attribute.TrupeCustomAttributeType;
import br.com.torsania.truperpg.rpg.EffectiveStatCache;
import br.com.torsania.truperpg.storage.GameSqliteStore;
import br.com.torsania.truperpg.storage.TrupeServerPaths;

import com.google.gson.JsonObject;

import java.sql.SQLException;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.level.ServerPlayer;

/** Runtime + persistência da mana de classe (coluna class_mana). */
public final class ClassManaService {

    /**
     * A concurrent map, because it is static and shared by all callers. Entries stay until
     * clearRuntime removes them.
     */
    private static final ConcurrentHashMap<UUID, Integer> RUNTIME = new ConcurrentHashMap<>();

    private ClassManaService() {
    }

    /**
     * A null row or a row without a level key counts as level 1, which gives the base maximum of
     * 100.
     */
    public static int maxMana(JsonObject row) {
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
        // The cached value is clamped only in the returned result; the map entry itself is left
        // unchanged.
        if (cached != null) {
            return ClassManaRules.clamp(cached, max);
        }

        // With no stored value the player starts full. For example, level 3 gives 100 + 2 × 5 =
        // 110.
        int stored = row.has("class_mana") && !row.get("class_mana").isJsonNull()
                ? row.get("class_mana").getAsInt()
                : max;
        stored = ClassManaRules.clamp(stored, max);
        RUNTIME.put(uuid, stored);
        return stored;
    }

    public static void initializeIfMissing(ServerPlayer player, JsonObject row) {
        if (player == null || row == null) {
            return;
        }
        int max = maxMana(row);
        // Unlike current, this always overwrites the runtime entry with the row's clamped value,
        // so the row wins whenever it runs.
        if (row.has("class_mana") && !row.get("class_mana").isJsonNull()) {
            int stored = ClassManaRules.clamp(row.get("class_mana").getAsInt(), max);
            row.addProperty("class_mana", stored);
            RUNTIME.put(player.getUUID(), stored);
            return;
        }
        row.addProperty("class_mana", max);
        RUNTIME.put(player.getUUID(), max);
    }

    /**
     * Recalcula o teto ao subir de nível. Se já estava cheia, enche o novo teto;
     * caso contrário mantém a mana alcançada (clampada).
     */
    public static void onLevelChanged(UUID uuid, JsonObject row, int oldLevel, int newLevel) throws SQLException {
        // Only level increases are handled; an equal or lower level leaves mana and storage
        // unchanged.
        if (uuid == null || row == null || newLevel <= oldLevel) {
            return;
        }
        int oldMax = ClassManaRules.maxMana(oldLevel);
        int newMax = ClassManaRules.maxMana(newLevel);
        int current = row.has("class_mana") && !row.get("class_mana").isJsonNull()
                ? row.get("class_mana").getAsInt()
                : oldMax;
        // Reads the row, not the runtime map. Example: going from level 1 to level 3 with 100 of
        // 100 fills to 110, while 60 of 100 stays at 60.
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
        // Not enough mana returns false with nothing changed. A successful spend updates the row
        // and the map and syncs the client, but does not write storage.
        if (current < amount) {
            return false;
        }
        int next = current - amount;
        row.addProperty("class_mana", next);
        RUNTIME.put(player.getUUID(), next);
        ClassManaSync.send(player, row);
        return true;
    }

    /** Restaura mana da classe sem persistir em disco. */
    public static void restore(ServerPlayer player, JsonObject row, int amount) {
        if (player == null || row == null || amount <= 0) {
            return;
        }
        int max = maxMana(row);
        int current = current(player, row);
        // Capped at the maximum. When mana is already full, next equals current and the method
        // returns without syncing.
        int next = Math.min(max, current + amount);
        if (next == current) {
            return;
        }
        row.addProperty("class_mana", next);
        RUNTIME.put(player.getUUID(), next);
        ClassManaSync.send(player, row);
    }

    /**
     * Regenera mana aplicando multiplicadores do atributo {@link TrupeCustomAttributeType#MANA_REGEN}.
     */
    public static boolean regenerate(ServerPlayer player, JsonObject row) {
        if (player == null || row == null) {
            return false;
        }
        int max = maxMana(row);
        int current = current(player, row);
        // Full mana returns false, which lets the tick handler skip its change-driven sync.
        if (current >= max) {
            return false;
        }

        int level = row.has("level") ? row.get("level").getAsInt() : 1;
        double intelligence = EffectiveStatCache.intelligence(player.getUUID(), row);
        // Example at level 11 with intelligence 0 and a MANA_REGEN value of 1.5: the base is 5 +
        // 10/10 = 6, times 1.0 gives 6, then 6 × 1.5 = 9 per call.
        int regen = effectiveRegenPerSecond(player, level, intelligence);
        // Capped at the maximum. No client sync happens here; the caller decides when to send one.
        int next = Math.min(max, current + regen);
        row.addProperty("class_mana", next);
        RUNTIME.put(player.getUUID(), next);
        return true;
    }

    /**
     * Enche a mana até o máximo.
     *
     * @return true se o valor mudou
     */
    public static boolean refillToMax(ServerPlayer player, JsonObject row) throws SQLException {
        if (player == null || row == null) {
            return false;
        }
        // Normalizes class_mana and seeds the runtime map from the row before comparing against
        // the maximum.
        initializeIfMissing(player, row);
        int max = maxMana(row);
        int current = current(player, row);
        if (current >= max) {
            return false;
        }
        row.addProperty("class_mana", max);
        RUNTIME.put(player.getUUID(), max);
        ClassManaSync.send(player, row);
        persist(row);
        return true;
    }

    private static int effectiveRegenPerSecond(ServerPlayer player, int level, double intelligence) {
        int base = ClassManaRules.regenPerSecond(level, intelligence);
        double multiplier = TrupeCustomAttributeReader.value(
                player,
                TrupeCustomAttributeType.MANA_REGEN
        );
        // A non-positive attribute value falls back to the neutral multiplier 1. Positive values
        // below 1 still scale the rate down, and the result is floored at 1.
        if (multiplier <= 0.0D) {
            multiplier = 1.0D;
        }
        return Math.max(1, (int) Math.round(base * multiplier));
    }

    public static void persist(JsonObject row) throws SQLException {
        // Rows without minecraft_uuid are skipped without any write or error.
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

    /** Mana em runtime do jogador, ou null se não houver. */
    public static Integer runtimeMana(UUID uuid) {
        // Returning null lets the logout handler tell "no runtime value" apart from a value of
        // zero.
        return uuid == null ? null : RUNTIME.get(uuid);
    }
}
