/*
 * Renders the tool-level tooltip section: a section gap, a translated level label, then a green
 * progress bar filled from data.progress, all drawn through TooltipBarRenderer.
 */
package br.com.torsania.truperpg.client.toollevel;

import br.com.torsania.truperpg.client.tooltip.TooltipBarRenderer;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.inventory.tooltip.ClientTooltipComponent;
import net.minecraft.network.chat.Component;

public record ToolLevelTooltipClient(ToolLevelTooltipComponent data) implements ClientTooltipComponent {

    private static final int LABEL_HEIGHT = 9;
    private static final int BAR_GAP = 3;
    private static final int BAR_FILL = 0xFF55C755;
    private static final int BAR_FILL_GLOW = 0xFF8AE88A;

    @Override
    public int getHeight(Font font) {
        // 9 (section gap) + 9 (label) + 3 (gap) + 6 (bar) gives 27 px. extractImage advances its
        // cursor by the same amounts, so drawing stays inside the reported height.
        return TooltipBarRenderer.SECTION_GAP + LABEL_HEIGHT + BAR_GAP + TooltipBarRenderer.barHeight();
    }

    @Override
    public int getWidth(Font font) {
        // The width is the label width plus 8, or the 96 px bar width, whichever is larger.
        return TooltipBarRenderer.componentWidth(font, levelLabelText());
    }

    @Override
    public void extractImage(Font font, int x, int y, int width, int height, GuiGraphicsExtractor graphics) {
        int cursorY = y + TooltipBarRenderer.SECTION_GAP;
        TooltipBarRenderer.drawLabel(graphics, font, levelLabelText(), x, cursorY);
        cursorY += LABEL_HEIGHT + BAR_GAP;
        TooltipBarRenderer.draw(
                graphics,
                x,
                cursorY,
                TooltipBarRenderer.standardBarWidth(),
                data.progress(),
                BAR_FILL,
                BAR_FILL_GLOW
        );
    }

    private String levelLabelText() {
        // The level number is passed as the translation argument, so the label text changes with
        // the level.
        return Component.translatable("tooltip.truperpg.tool_level.level", data.level()).getString();
    }
}
