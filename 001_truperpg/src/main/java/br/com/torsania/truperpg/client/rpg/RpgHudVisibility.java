package br.com.torsania.truperpg.client.rpg;

/**
 * A barra de XP fica escondida até o primeiro level-up; depois aparece por {@link #LEVEL_UP_VISIBLE_TICKS}.
 */
public final class RpgHudVisibility {
	/** ~10 segundos a 20 TPS */
	private static final int LEVEL_UP_VISIBLE_TICKS = 200;

	private static int levelBarTicks;
	private static int lastKnownLevel = -1;

	private RpgHudVisibility() {
	}

	public static boolean showLevelBar() {
		return levelBarTicks > 0;
	}

	public static void onProfileUpdated(int level) {
		// -1 means no profile has been seen yet, so the first update after login or reset never
		// shows the bar. Only a rise in level does.
		if (lastKnownLevel >= 0 && level > lastKnownLevel) {
			levelBarTicks = LEVEL_UP_VISIBLE_TICKS;
		}

		lastKnownLevel = level;
	}

	public static void tick() {
		if (levelBarTicks > 0) {
			levelBarTicks--;
		}
	}

	public static void reset() {
		levelBarTicks = 0;
		lastKnownLevel = -1;
	}
}
