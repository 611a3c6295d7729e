/*
 * Provides the shared sizes and drawing routines for tooltip bar sections. A bar is drawn as a 1
 * px dark border, a dark inner background, a fill whose width follows the progress, and a lighter
 * 1 px strip along the top of the fill. Both tooltip renderers take their widths and heights from
 * these values.
 */
package br.com.torsania.truperpg.client.tooltip;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;

/** Primitivas de desenho para modulos do tooltip. */
public final class TooltipBarRenderer {

    private static final int BAR_HEIGHT = 6;
    private static final int STANDARD_BAR_WIDTH = 96;
    private static final int BAR_BG = 0xFF1A1A1A;
    private static final int BAR_BORDER = 0xFF0A0A0A;

    public static final int LABEL_COLOR = 0xFFCCCCCC;
    public static final int SECTION_GAP = 9;

    private TooltipBarRenderer() {
    }

    public static int barHeight() {
        return BAR_HEIGHT;
    }

    public static int standardBarWidth() {
        return STANDARD_BAR_WIDTH;
    }

    public static int componentWidth(Font font, String label) {
        // Example: a 70 px label gives max(78, 96) = 96, while a 120 px label gives 128.
        return Math.max(font.width(label) + 8, STANDARD_BAR_WIDTH);
    }

    public static void drawLabel(GuiGraphicsExtractor graphics, Font font, String text, int x, int y) {
        graphics.text(font, text, x, y, LABEL_COLOR);
    }

    public static void draw(
            GuiGraphicsExtractor graphics,
            int x,
            int y,
            int width,
            float progress,
            int fillColor,
            int fillGlowColor
    ) {
        graphics.fill(x, y, x + width, y + BAR_HEIGHT, BAR_BORDER);
        graphics.fill(x + 1, y + 1, x + width - 1, y + BAR_HEIGHT - 1, BAR_BG);

        int innerW = width - 2;
        // The inner width is width - 2. Progress is clamped to the range 0 to 1, and any positive
        // progress gets at least 1 px. Example: width 96 gives an inner width of 94; progress 0.5
        // fills 47 px, and progress 0.001 would round to 0 but is drawn as 1 px.
        int fillW = Math.max(progress > 0 ? 1 : 0, Math.round(innerW * Math.clamp(progress, 0F, 1F)));
        if (fillW > 0) {
            graphics.fill(x + 1, y + 1, x + 1 + fillW, y + BAR_HEIGHT - 1, fillColor);
            // The highlight covers only the top inner row of the fill.
            graphics.fill(x + 1, y + 1, x + 1 + fillW, y + 2, fillGlowColor);
        }
    }
}
