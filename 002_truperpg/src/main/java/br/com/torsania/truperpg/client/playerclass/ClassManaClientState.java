package br.com.torsania.truperpg.client.playerclass;

import br.com.torsania.truperpg.client.rpg.RpgPlayerClientCache;

/**
 * Client-side class mana pool. Synced values override the local state; the client also
 * predicts spending locally.
 */
public final class ClassManaClientState {
	/**
	 * -1 means no pool is known: current() reports 0, progress() 0, and canAfford is false for any
	 * positive cost.
	 */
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
			return 0f;
		}
		return Math.min(1f, Math.max(0f, (float) currentMana / maxMana));
	}

	public static boolean isFull() {
		return maxMana > 0 && currentMana >= 0 && currentMana >= maxMana;
	}

	/** Seed the pool from the already-synced RPG profile. */
	public static void syncFromProfile() {
		RpgPlayerClientCache.Snapshot snapshot = RpgPlayerClientCache.get();
		if (!snapshot.profileReady()) {
			currentMana = -1;
			maxMana = 0;
			return;
		}
		int max = snapshot.manaMax();
		if (max <= 0) {
			currentMana = -1;
			maxMana = 0;
			return;
		}
		maxMana = max;
		// Prefer the synced current value; fall back to full when none was synced.
		int synced = snapshot.mana().max() > 0 ? snapshot.mana().current() : maxMana;
		currentMana = Math.max(0, Math.min(maxMana, synced));
	}

	/** Values from a sync payload. */
	public static void applySync(int current, int max) {
		if (max <= 0) {
			currentMana = -1;
			maxMana = 0;
			return;
		}
		maxMana = max;
		// current is clamped to 0..max; a max of 0 or less resets to the unknown state.
		currentMana = Math.max(0, Math.min(max, current));
	}

	/** Optimistic local spend on cast. */
	public static void spend(int amount) {
		// Does nothing while the pool is unknown; never drops below 0.
		if (amount <= 0 || currentMana < 0) {
			return;
		}
		currentMana = Math.max(0, currentMana - amount);
	}

	public static boolean canAfford(int amount) {
		// Costs of 0 or less are always affordable, even with no pool.
		return amount <= 0 || currentMana >= 0 && currentMana >= amount;
	}
}
