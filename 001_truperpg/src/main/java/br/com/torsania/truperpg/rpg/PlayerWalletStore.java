/*
 * Reads and updates the coin balance stored under "wallet_coins" in a player row, reconciled
 * against a coin amount passed in from an API. syncFromApi writes that amount to SQLite and to the
 * row cache. trySpendOnRow only edits the given row in memory and leaves saving to the caller.
 */
package br.com.torsania.truperpg.rpg;

import br.com.torsania.truperpg.storage.GameSqliteStore;
import br.com.torsania.truperpg.storage.TrupeServerPaths;

import com.google.gson.JsonObject;

import java.sql.SQLException;
import java.util.UUID;

public final class PlayerWalletStore {
    private PlayerWalletStore() {
    }

    /**
     * With a positive API amount the lower of the two wins: local 300 and API 200 give 200. An API
     * amount of zero or less leaves the local value as is. A row without the field uses the API
     * amount.
     */
    public static double effectiveBalance(JsonObject row, double apiCoins) {
        if (row == null || !row.has("wallet_coins") || row.get("wallet_coins").isJsonNull()) {
            return apiCoins;
        }
        double local = row.get("wallet_coins").getAsDouble();
        if (apiCoins > 0) {
            return Math.min(local, apiCoins);
        }
        return local;
    }

    public static void syncFromApi(UUID uuid, double apiCoins) throws SQLException {
        if (uuid == null) {
            return;
        }
        // The cache put runs only after the SQLite upsert succeeds, because an SQLException leaves
        // the method first. A negative API amount is stored as 0.
        JsonObject row = PlayerRpgLocalStore.loadRowForClass(uuid);
        row.addProperty("wallet_coins", Math.max(0, apiCoins));
        GameSqliteStore.upsertPlayerRow(TrupeServerPaths.gameDatabasePath(), row);
        PlayerRpgRowCache.put(uuid, row);
    }

    /**
     * Example: a balance of 200 and an amount of 50 sets wallet_coins to 150 and returns true.
     * Zero or negative amounts, or amounts above the balance, return false and leave the row
     * unchanged.
     */
    public static boolean trySpendOnRow(JsonObject row, double amount, double apiCoins) {
        if (row == null || amount <= 0) {
            return false;
        }
        double balance = effectiveBalance(row, apiCoins);
        if (balance < amount) {
            return false;
        }
        row.addProperty("wallet_coins", balance - amount);
        return true;
    }
}
