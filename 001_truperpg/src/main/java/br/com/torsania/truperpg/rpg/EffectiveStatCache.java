/*
 * Memoizes one derived intelligence value per player UUID. The value is the effective magic damage
 * total plus the class "inteligencia" bonus when class trees are loaded, floored at zero. The row
 * passed in is read only on a cache miss, so a changed row has no effect until invalidate or
 * invalidateAll removes the entry.
 */
package br.com.torsania.truperpg.rpg;

import br.com.torsania.truperpg.playerclass.ClassTreeRegistry;
import br.com.torsania.truperpg.playerclass.PlayerClassLocalStore;

import com.google.gson.JsonObject;

import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Caches derived RPG stats from the already-loaded local RPG row.
 */
public final class EffectiveStatCache {

    private static final ConcurrentHashMap<UUID, Double> INTELLIGENCE = new ConcurrentHashMap<>();

    private EffectiveStatCache() {
    }

    public static double intelligence(UUID uuid, JsonObject row) {
        if (uuid == null || row == null) {
            return 0.0;
        }
        // When a value is already cached, the row argument is ignored entirely.
        return INTELLIGENCE.computeIfAbsent(uuid, id -> computeIntelligence(row));
    }

    public static void invalidate(UUID uuid) {
        if (uuid != null) {
            INTELLIGENCE.remove(uuid);
        }
    }

    public static void invalidateAll() {
        INTELLIGENCE.clear();
    }

    private static double computeIntelligence(JsonObject row) {
        double value = PlayerRpgLocalStore.computeEffectiveTotals(row).magicDamage();
        if (ClassTreeRegistry.isLoaded()) {
            value += PlayerClassLocalStore.activeBonuses(row).getOrDefault("inteligencia", 0.0);
        }
        // A negative sum is clamped to zero. For example, a magic damage of 2 plus a bonus of -5
        // caches 0.0.
        return Math.max(0.0, value);
    }
}
