/*
 * Counts consecutive hits per player UUID for the strike self-damage combo. The counts live in a
 * concurrent map that keeps one entry per player until clear removes it.
 */
package br.com.torsania.truperpg.attribute;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class TrupeStrikeComboTracker {
    public static final int COMBO_RESET_TICKS = 100;

    private static final Map<UUID, ComboState> COMBOS = new ConcurrentHashMap<>();

    private TrupeStrikeComboTracker() {
    }

    public static int registerHit(UUID playerId, long gameTime) {
        ComboState state = COMBOS.computeIfAbsent(playerId, ignored -> new ComboState());
        // A gap of more than 100 ticks restarts the count. Hits at ticks 1000, 1050 and 1200
        // return 1, 2 and 1, while a gap of exactly 100 ticks keeps the combo going.
        if (gameTime - state.lastHitGameTime > COMBO_RESET_TICKS) {
            state.hits = 0;
        }
        state.hits++;
        state.lastHitGameTime = gameTime;
        return state.hits;
    }

    public static void clear(UUID playerId) {
        if (playerId != null) {
            COMBOS.remove(playerId);
        }
    }

    private static final class ComboState {
        private int hits;
        private long lastHitGameTime;
    }
}
