/*
 * Draws the artisan line of an item tooltip as a single row. The row is a translated label
 * followed directly by the artisan's name, each in its own colour taken from
 * ArtisanTooltipComponent. The width and height it reports must match what extractImage draws.
 */
package br.com.torsania.truperpg.client.artisan;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.inventory.tooltip.ClientTooltipComponent;
import net.minecraft.network.chat.Component;

public record ArtisanTooltipClient(ArtisanTooltipComponent data) implements ClientTooltipComponent {

    private static final int TOP_SPACING = 4;
    /**
     * This is a fixed row height. It does not depend on the font passed in.
     */
    private static final int LINE_HEIGHT = 9;

    @Override
    public int getHeight(Font font) {
        // The height is always 4 + 9 = 13 pixels. The 4-pixel gap separates this row from the
        // tooltip line above it.
        return TOP_SPACING + LINE_HEIGHT;
    }

    @Override
    public int getWidth(Font font) {
        // The width is the label and the name measured separately and added together, with no
        // space between them, because they are drawn back to back.
        return font.width(labelText()) + font.width(data.artisanName());
    }

    @Override
    public void extractImage(Font font, int x, int y, int width, int height, GuiGraphicsExtractor graphics) {
        int cursorY = y + TOP_SPACING;
        int cursorX = x;

        graphics.text(font, labelText(), cursorX, cursorY, data.labelColor());
        // The cursor advances by the label's measured width, so the name starts exactly where the
        // label ends.
        cursorX += font.width(labelText());
        graphics.text(font, data.artisanName(), cursorX, cursorY, data.nameColor());
    }

    private String labelText() {
        return Component.translatable("tooltip.truperpg.artisan.label").getString();
    }
}
