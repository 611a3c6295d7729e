/*
 * Turns the server's RPG profile JSON into an immutable Snapshot that HUD and screen code read
 * from a volatile field. Blank input, or a profile that is unlinked or disabled, yields the hidden
 * snapshot. Otherwise player stats and coins are copied, plus class name, aura, abilities and mana
 * when class progress is enabled. Each such update also passes the level to RpgHudVisibility, so a
 * level rise shows the bar, and then applies or resets the enabled-ability state depending on
 * whether abilities are ready.
 */
package br.com.torsania.truperpg.client.rpg;

import br.com.torsania.truperpg.client.playerclass.ClassAbilityEnabledClientState;
import br.com.torsania.truperpg.client.playerclass.ClassAbilityInput;
import br.com.torsania.truperpg.playerclass.ClassCatalog;
import br.com.torsania.truperpg.playerclass.ClassManaRules;
import br.com.torsania.truperpg.rpg.RpgCatalog;

import java.util.List;

public final class RpgPlayerClientCache {
	private static volatile Snapshot cached = Snapshot.hidden();

	private RpgPlayerClientCache() {
	}

	public static Snapshot get() {
		return cached;
	}

	public static void update(String profileJson) {
		if (profileJson == null || profileJson.isBlank()) {
			cached = Snapshot.hidden();
			return;
		}

		RpgCatalog.Data data = RpgCatalog.parse(profileJson);
		if (!data.linked() || !data.enabled()) {
			cached = Snapshot.hidden();
			return;
		}

		RpgCatalog.PlayerData player = data.player();
		String powerAura = "";
		List<ClassCatalog.AbilityEntry> abilities = List.of();
		ClassCatalog.ManaState mana = ClassCatalog.ManaState.empty();
		boolean abilitiesReady = false;
		if (data.classProgress() != null && data.classProgress().enabled()) {
			powerAura = data.classProgress().activeClass().powerAura();
			abilities = data.classProgress().abilities();
			mana = data.classProgress().mana();
			// Abilities count as ready only when the class needs no setup, has a tier above zero
			// and lists at least one ability.
			abilitiesReady = !data.classProgress().needsSetup()
					&& data.classProgress().classTier() > 0
					&& !abilities.isEmpty();
		}

		// Hidden updates skip this call; the first profile only records the level, and a later
		// higher level starts the bar's display timer.
		RpgHudVisibility.onProfileUpdated(player.level());
		String className = "";
		if (data.classProgress() != null && data.classProgress().enabled()) {
			ClassCatalog.ActiveClass active = data.classProgress().activeClass();
			if (active != null && !active.name().isBlank()) {
				className = active.name();
			}
		}
		cached = new Snapshot(
				true,
				player.level(),
				player.maxLevel(),
				player.xp(),
				player.xpNextLevel(),
				player.xpProgress(),
				player.unspentPoints(),
				powerAura,
				abilities,
				abilitiesReady,
				mana,
				data.coins(),
				className
		);
		// This runs after the new snapshot is published, so code reached from here already sees it
		// through get().
		if (abilitiesReady) {
			ClassAbilityEnabledClientState.apply(data.classProgress().enabledPowers());
			ClassAbilityInput.syncSelectionToServer();
		} else {
			ClassAbilityEnabledClientState.reset();
		}
	}

	public static void clear() {
		cached = Snapshot.hidden();
		ClassAbilityEnabledClientState.reset();
	}

	public record Snapshot(
			boolean visible,
			int level,
			int maxLevel,
			long xp,
			long xpNextLevel,
			float xpProgress,
			int unspentPoints,
			String powerAura,
			List<ClassCatalog.AbilityEntry> abilities,
			boolean abilitiesReady,
			ClassCatalog.ManaState mana,
			double coins,
			String className
	) {
		public static Snapshot hidden() {
			// Level and maxLevel are both 1 here, so atMaxLevel() is true for the hidden snapshot.
			return new Snapshot(false, 1, 1, 0, 0, 0.0F, 0, "", List.of(), false, ClassCatalog.ManaState.empty(), 0.0, "");
		}

		public boolean profileReady() {
			return visible;
		}

		public boolean atMaxLevel() {
			// A maxLevel of zero or below never counts as max, so level 50 with maxLevel 0 still
			// shows xp as a fraction.
			return maxLevel > 0 && level >= maxLevel;
		}

		public String xpLabel() {
			if (atMaxLevel()) {
				return "MAX";
			}

			return xp + "/" + xpNextLevel;
		}

		public int manaMax() {
			// A positive mana maximum sent by the server wins; otherwise the maximum is derived
			// from the level by ClassManaRules.
			if (mana.max() > 0) {
				return mana.max();
			}

			return ClassManaRules.maxMana(level);
		}
	}
}
