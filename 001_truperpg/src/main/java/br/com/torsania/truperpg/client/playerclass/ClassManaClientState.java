/*
 * Holds the class mana known to the client, filled either from the profile snapshot or from sync
 * values, and lets client code lower it ahead of the next sync. A current value of -1 marks mana
 * as unknown. While mana is unknown, current() reports 0, progress() reports 0 and isFull() is
 * false.
 */
package br.com.torsania.truperpg.client.playerclass;

import br.com.torsania.truperpg.client.rpg.RpgPlayerClientCache;

/**
 * Mana da classe no client (sincronizada do servidor e do snapshot do perfil).
 */
public final class ClassManaClientState {
    private static int currentMana = -1;
    private static int maxMana = 0;

    private ClassManaClientState() {
    }

    public static int current() {
        return Math.max(0, currentMana);
    }

    public static int max() {
        return Math.max(0, maxMana);
    }

    public static float progress() {
        if (maxMana <= 0 || currentMana < 0) {
            return 0.0F;
        }
        return Math.min(1.0F, Math.max(0.0F, (float) currentMana / (float) maxMana));
    }

    public static boolean isFull() {
        return maxMana > 0 && currentMana >= 0 && currentMana >= maxMana;
    }

    public static void syncFromProfile() {
        RpgPlayerClientCache.Snapshot snapshot = RpgPlayerClientCache.get();
        if (!snapshot.abilitiesReady()) {
            currentMana = -1;
            maxMana = 0;
            return;
        }
        maxMana = snapshot.manaMax();
        // When the snapshot's own mana has no positive max, mana is taken as full at manaMax. In
        // either case the result is clamped into 0..maxMana.
        int synced = snapshot.mana().max() > 0 ? snapshot.mana().current() : maxMana;
        currentMana = Math.max(0, Math.min(maxMana, synced));
    }

    /** Aplica valores de mana recebidos; máximo não positivo zera o estado. */
    public static void applySync(int current, int max) {
        if (max <= 0) {
            currentMana = -1;
            maxMana = 0;
            return;
        }
        maxMana = max;
        currentMana = Math.max(0, Math.min(max, current));
    }

    public static void spend(int amount) {
        if (amount <= 0 || currentMana < 0) {
            return;
        }
        // Spending only lowers the local value and never goes below 0. It does nothing while mana
        // is unknown.
        currentMana = Math.max(0, currentMana - amount);
    }

    public static boolean canAfford(int amount) {
        // Costs of zero or less are always affordable, even while mana is unknown. Any other cost
        // fails until a value is known.
        if (amount <= 0) {
            return true;
        }
        return currentMana >= 0 && currentMana >= amount;
    }
}
