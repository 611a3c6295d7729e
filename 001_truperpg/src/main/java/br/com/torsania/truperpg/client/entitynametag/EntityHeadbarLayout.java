/*
 * Holds the head panel's design sizes in unscaled pixels and turns them into a Metrics record
 * scaled for the current GUI. forScreen uses the scale from UiIconSlots.guiScale alone.
 * forScreenAndDistance also multiplies it by a distance factor, so farther targets get a slightly
 * larger panel. Every scaled field has its own minimum, keeping the panel legible at small scales.
 */
package br.com.torsania.truperpg.client.entitynametag;

import br.com.torsania.truperpg.client.screen.UiIconSlots;

import net.minecraft.util.Mth;

public final class EntityHeadbarLayout {
	public static final int DESIGN_PANEL_WIDTH = 100;
	public static final int DESIGN_PANEL_HEIGHT = 52;
	public static final int DESIGN_PAD = 4;
	public static final int DESIGN_ROW_NAME = 12;
	public static final int DESIGN_ROW_STATS = 12;
	public static final int DESIGN_ROW_HEALTH = 14;
	public static final int DESIGN_ROW_GAP = 2;
	public static final int DESIGN_CELL_GAP = 3;
	public static final int DESIGN_HEALTH_BAR_H = 7;
	public static final int DESIGN_ACCENT_WIDTH = 3;
	public static final int DESIGN_ICON = 8;
	public static final int DESIGN_SCREEN_MARGIN = 6;

	private EntityHeadbarLayout() {
	}

	public record Metrics(
		float scale,
		int panelWidth,
		int panelHeight,
		int pad,
		int rowName,
		int rowStats,
		int rowHealth,
		int rowGap,
		int cellGap,
		int healthBarH,
		int accentWidth,
		int iconSize,
		int screenMargin) {

		/**
		 * Scales any design size with rounding and never returns less than 1. Example: 4 at scale
		 * 0.5 gives 2, and at scale 0.1 it rounds to 0, which is raised to 1.
		 */
		public int s(int designPx) {
			return Math.max(1, Math.round(designPx * scale));
		}

		public static Metrics forScreen(int screenWidth, int screenHeight) {
			return withScale(UiIconSlots.guiScale(screenWidth, screenHeight));
		}

		public static Metrics forScreenAndDistance(
			int screenWidth,
			int screenHeight,
			float distanceBlocks) {
			float base = UiIconSlots.guiScale(screenWidth, screenHeight);
			// The factor is 0.94 right next to the target, 1.0 at 7.5 blocks, and caps at 1.12
			// from 22.5 blocks on.
			float boost = Mth.clamp(0.94F + distanceBlocks * 0.008F, 0.94F, 1.12F);
			return withScale(base * boost);
		}

		/**
		 * Each field is the rounded design value times the scale, raised to its floor. Example: at
		 * scale 0.5 the width rounds to 50 but becomes 84, and the height rounds to 26 but becomes
		 * 38.
		 */
		private static Metrics withScale(float scale) {
			return new Metrics(
				scale,
				Math.max(84, Math.round(DESIGN_PANEL_WIDTH * scale)),
				Math.max(38, Math.round(DESIGN_PANEL_HEIGHT * scale)),
				Math.max(2, Math.round(DESIGN_PAD * scale)),
				Math.max(9, Math.round(DESIGN_ROW_NAME * scale)),
				Math.max(9, Math.round(DESIGN_ROW_STATS * scale)),
				Math.max(10, Math.round(DESIGN_ROW_HEALTH * scale)),
				Math.max(1, Math.round(DESIGN_ROW_GAP * scale)),
				Math.max(2, Math.round(DESIGN_CELL_GAP * scale)),
				Math.max(5, Math.round(DESIGN_HEALTH_BAR_H * scale)),
				Math.max(2, Math.round(DESIGN_ACCENT_WIDTH * scale)),
				Math.max(6, Math.round(DESIGN_ICON * scale)),
				Math.max(4, Math.round(DESIGN_SCREEN_MARGIN * scale)));
		}
	}
}
