/*
 * Holds the latest RPG settings parsed from JSON, starting from defaults; the volatile field lets
 * other threads see each replacement.
 */
package br.com.torsania.truperpg.client.rpg;

import br.com.torsania.truperpg.rpg.RpgSettings;

public final class RpgClientCache {
	private static volatile RpgSettings cached = RpgSettings.defaults();

	private RpgClientCache() {
	}

	public static RpgSettings get() {
		return cached;
	}

	public static void update(String json) {
		cached = RpgSettings.parse(json);
	}
}
