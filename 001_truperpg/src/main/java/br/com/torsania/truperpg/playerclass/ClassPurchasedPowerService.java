/*
 * Validates and records the purchase of a catalog power on a player's stored row, with one path
 * that grants it outright and one that first spends coins. Both run the same checks in order
 * (known power id, line eligibility, not already owned) and return an error object with ok=false
 * and a message on the first failure. On success the row is written to the SQLite store and the
 * caches are refreshed before the success profile is built and tagged with power_purchased.
 */
package br.com.torsania.truperpg.playerclass;

import br.com.torsania.truperpg.rpg.PlayerRpgCacheService;
import br.com.torsania.truperpg.rpg.PlayerRpgLocalStore;
import br.com.torsania.truperpg.rpg.PlayerRpgRowCache;
import br.com.torsania.truperpg.rpg.PlayerWalletStore;
import br.com.torsania.truperpg.storage.GameSqliteStore;
import br.com.torsania.truperpg.storage.TrupeServerPaths;

import com.google.gson.JsonObject;

import java.sql.SQLException;
import java.util.Locale;
import java.util.UUID;

/**
 * Compra de poderes exclusivos de linha no Caminho dos Mortos.
 */
public final class ClassPurchasedPowerService {

    private ClassPurchasedPowerService() {
    }

    /**
     * Grants the power without touching the wallet; ownership is checked first, so a repeated call
     * returns an error instead of rewriting the row.
     */
    public static JsonObject purchase(UUID uuid, String powerIdRaw) throws SQLException {
        String powerId = powerIdRaw == null ? "" : powerIdRaw.trim().toLowerCase(Locale.ROOT);
        ClassPurchasablePowerCatalog.Definition definition = ClassPurchasablePowerCatalog.find(powerId).orElse(null);
        if (definition == null) {
            return error("Poder invalido.");
        }
        JsonObject row = PlayerRpgLocalStore.loadRowForClass(uuid);
        if (!ClassPurchasablePowerCatalog.eligible(row, definition)) {
            return error("Apenas necromantes do Caminho dos Mortos podem comprar este poder.");
        }
        if (ClassPurchasedPowerStore.owns(row, powerId)) {
            return error("Poder ja adquirido.");
        }
        ClassPurchasedPowerStore.grant(row, powerId);
        saveRow(uuid, row);

        JsonObject response = PlayerRpgLocalStore.successProfile(uuid, true);
        response.addProperty("power_purchased", powerId);
        return response;
    }

    /**
     * apiCoinBalance is passed to the wallet helpers together with the row; the price comes from
     * the catalog definition's cost.
     */
    public static JsonObject purchaseWithWallet(UUID uuid, String powerIdRaw, double apiCoinBalance) throws SQLException {
        String powerId = powerIdRaw == null ? "" : powerIdRaw.trim().toLowerCase(Locale.ROOT);
        ClassPurchasablePowerCatalog.Definition definition = ClassPurchasablePowerCatalog.find(powerId).orElse(null);
        if (definition == null) {
            return error("Poder invalido.");
        }
        JsonObject row = PlayerRpgLocalStore.loadRowForClass(uuid);
        if (!ClassPurchasablePowerCatalog.eligible(row, definition)) {
            return error("Apenas necromantes do Caminho dos Mortos podem comprar este poder.");
        }
        if (ClassPurchasedPowerStore.owns(row, powerId)) {
            return error("Poder ja adquirido.");
        }
        // The spend runs only after the ownership check, so a player who already has the power is
        // not charged, and the grant follows only when the spend succeeds.
        if (!PlayerWalletStore.trySpendOnRow(row, definition.cost(), apiCoinBalance)) {
            return error("Moedas insuficientes.");
        }
        ClassPurchasedPowerStore.grant(row, powerId);
        saveRow(uuid, row);

        JsonObject response = PlayerRpgLocalStore.successProfile(uuid, true);
        response.addProperty("power_purchased", powerId);
        // The balance is computed from the same row object that was just saved.
        response.addProperty("coins", PlayerWalletStore.effectiveBalance(row, apiCoinBalance));
        return response;
    }

    private static JsonObject error(String message) {
        JsonObject response = new JsonObject();
        response.addProperty("ok", false);
        response.addProperty("error", message);
        return response;
    }

    private static String stringVal(JsonObject row, String key) {
        if (row != null && row.has(key) && !row.get(key).isJsonNull()) {
            return row.get(key).getAsString();
        }
        return "";
    }

    private static int intVal(JsonObject row, String key, int fallback) {
        if (row != null && row.has(key) && !row.get(key).isJsonNull()) {
            return row.get(key).getAsInt();
        }
        return fallback;
    }

    /**
     * Order: database first, then the in-memory row cache, then derived caches; if the upsert
     * throws, neither cache is touched.
     */
    private static void saveRow(UUID uuid, JsonObject row) throws SQLException {
        GameSqliteStore.upsertPlayerRow(TrupeServerPaths.gameDatabasePath(), row);
        PlayerRpgRowCache.put(uuid, row);
        PlayerRpgCacheService.clearDerivedCaches(uuid);
    }
}
