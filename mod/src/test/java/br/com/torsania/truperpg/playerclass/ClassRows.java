package br.com.torsania.truperpg.playerclass;

import br.com.torsania.truperpg.SiteTestServer;
import br.com.torsania.truperpg.rpg.PlayerRpgLocalStore;

import com.google.gson.JsonObject;

import java.sql.SQLException;

/** A player's class row as the store keeps it, read on the server thread, for the class tests. */
public final class ClassRows {
    private ClassRows() {
    }

    public static JsonObject row(SiteTestServer t, String name) {
        return t.onServer(() -> {
            try {
                return PlayerRpgLocalStore.loadRowForClass(t.player(name).getUUID());
            } catch (SQLException e) {
                throw new IllegalStateException(e);
            }
        });
    }

    /** The value at key as text, "" when it is absent or null. */
    public static String str(JsonObject row, String key) {
        return row.has(key) && !row.get(key).isJsonNull() ? row.get(key).getAsString() : "";
    }
}
