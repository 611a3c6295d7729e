/*
 * Computes GUI-scaled pixel geometry for the side RPG bars and the ability slot column.
 * Metrics.forScreen turns the design constants into scaled sizes with minimum values. The static
 * helpers then use one Metrics to place the RPG bar at the left margin and the ability column at
 * the right margin. The mana bar goes either just left of that column or flush right.
 */
package br.com.torsania.truperpg.client.hud;

import br.com.torsania.truperpg.client.screen.UiIconSlots;

/** Geometria compartilhada pelo HUD lateral de RPG e pelo painel de habilidades. */
public final class TrupeSideHudLayout {
    public static final int SIDE_MARGIN = 8;
    public static final int BAR_THICKNESS_DESIGN = 6;
    public static final int BAR_LENGTH_DESIGN = 82;
    public static final int BAR_GAP = 4;
    public static final int SLOT_SIZE_DESIGN = 22;
    public static final int SLOT_GAP = 4;

    private TrupeSideHudLayout() {
    }

    public record Metrics(
            float scale,
            int barThickness,
            int barLength,
            int barGap,
            int slotSize,
            int slotGap,
            int sideMargin) {
        /**
         * Each design size is multiplied by the scale, rounded, and then given a floor: margin and
         * thickness at least 4, gaps at least 2. Bar length is held between 48 and the panel
         * height. Example: scale 1.0 and height 240 give margin 8, panelHeight 224 and barLength
         * 82. Scale 0.5 and height 100 give margin 4, panelHeight 92 and barLength max(48, 41) =
         * 48.
         */
        public static Metrics forScreen(int screenWidth, int screenHeight) {
            float scale = UiIconSlots.guiScale(screenWidth, screenHeight);
            int sideMargin = Math.max(4, Math.round(SIDE_MARGIN * scale));
            int panelHeight = Math.max(48, screenHeight - sideMargin * 2);
            int barLength = Math.min(panelHeight, Math.max(48, Math.round(BAR_LENGTH_DESIGN * scale)));
            int barThickness = Math.max(4, Math.round(BAR_THICKNESS_DESIGN * scale));
            return new Metrics(
                    scale,
                    barThickness,
                    barLength,
                    Math.max(2, Math.round(BAR_GAP * scale)),
                    UiIconSlots.scaledSize(scale, SLOT_SIZE_DESIGN),
                    Math.max(2, Math.round(SLOT_GAP * scale)),
                    sideMargin);
        }
    }

    public static int rpgBarX(Metrics metrics) {
        return metrics.sideMargin();
    }

    public static int abilityPanelX(int screenWidth, Metrics metrics) {
        return screenWidth - metrics.sideMargin() - metrics.slotSize();
    }

    /**
     * With the column visible, the mana bar sits one barGap left of the slots. Example at scale
     * 1.0 and width 320: the panel is at 320-8-22 = 290, so the bar is at 290-4-6 = 280. Without
     * the column it is at 320-8-6 = 306.
     */
    public static int manaBarX(int screenWidth, Metrics metrics, boolean abilityColumnVisible) {
        if (abilityColumnVisible) {
            return abilityPanelX(screenWidth, metrics) - metrics.barGap() - metrics.barThickness();
        }
        return screenWidth - metrics.sideMargin() - metrics.barThickness();
    }

    /**
     * Centers the bar vertically but never lets its top go above the side margin.
     */
    public static int barTop(int screenHeight, Metrics metrics, int barLength) {
        return Math.max(metrics.sideMargin(), (screenHeight - barLength) / 2);
    }

    /**
     * Returns 0 for zero or negative counts. Otherwise it is slots plus the gaps between them, for
     * example 3 slots of 22 with gap 4 give 3*22 + 2*4 = 74.
     */
    public static int abilityPanelHeight(Metrics metrics, int slotCount) {
        if (slotCount <= 0) {
            return 0;
        }
        return slotCount * metrics.slotSize() + (slotCount - 1) * metrics.slotGap();
    }

    /**
     * The preferred length is capped at metrics.barLength, but the outer max is applied last. So
     * barThickness + 4 wins even when it exceeds that cap.
     */
    public static int fitBarLength(Metrics metrics, int preferredLength) {
        return Math.max(metrics.barThickness() + 4, Math.min(metrics.barLength(), preferredLength));
    }
}
