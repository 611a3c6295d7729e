/*
 * Reads one player's kill and death counts from their row in the SQLite game store, keyed by the
 * UUID without dashes in lower case.
 */
package br.com.torsania.truperpg.tablist;

import br.com.torsania.truperpg.storage.GameSqliteStore;
import br.com.torsania.truperpg.storage.TrupeServerPaths;

import com.google.gson.JsonObject;

import java.sql.SQLException;
import java.util.UUID;

/**
 * Le abates e mortes do jogador (player_kills / player_deaths em player_rpg).
 */
public final class PlayerCombatStatsStore {

    public record CombatStats(int kills, int deaths) {
        /**
         * Shared zero value, used for a missing row and, by TabListScoreboardHelper, when the read
         * fails.
         */
        public static final CombatStats EMPTY = new CombatStats(0, 0);
    }

    private PlayerCombatStatsStore() {
    }

    /** Sem linha no banco: EMPTY. */
    public static CombatStats read(UUID uuid) throws SQLException {
        String compact = uuid.toString().replace("-", "").toLowerCase();
        JsonObject row = GameSqliteStore.readPlayerRow(TrupeServerPaths.gameDatabasePath(), compact);
        if (row == null) {
            return CombatStats.EMPTY;
        }
        // A row without one of the columns counts it as zero, so a row holding only player_deaths
        // reads as 0 kills.
        int kills = row.has("player_kills") ? row.get("player_kills").getAsInt() : 0;
        int deaths = row.has("player_deaths") ? row.get("player_deaths").getAsInt() : 0;
        return new CombatStats(kills, deaths);
    }
}
