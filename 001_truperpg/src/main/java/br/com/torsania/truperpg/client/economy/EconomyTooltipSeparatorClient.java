/*
 * Draws a 1 px line in the separator's color, 2 px below the top of a 6 px slot, across the full
 * tooltip width.
 */
package br.com.torsania.truperpg.client.economy;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.inventory.tooltip.ClientTooltipComponent;

/**
 * Colored line drawn below the item name.
 */
public record EconomyTooltipSeparatorClient(
    EconomyTooltipSeparatorComponent separator
) implements ClientTooltipComponent {
    private static final int HEIGHT = 6;

    @Override
    public int getHeight(Font font) {
        return HEIGHT;
    }

    @Override
    public int getWidth(Font font) {
        // Reporting 1 px lets the text lines set the tooltip width, which the line then spans.
        return 1;
    }

    @Override
    public void extractImage(Font font, int x, int y, int width, int height, GuiGraphicsExtractor graphics) {
        int lineY = y + 2;
        graphics.fill(x, lineY, x + width, lineY + 1, separator.lineColor());
    }
}
