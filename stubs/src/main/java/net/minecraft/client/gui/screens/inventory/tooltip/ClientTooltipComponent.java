// Stand-in for Minecraft's ClientTooltipComponent (net.minecraft.client.gui.screens.inventory.tooltip): one drawable block of a tooltip.
package net.minecraft.client.gui.screens.inventory.tooltip;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;

public interface ClientTooltipComponent {
    int getHeight(Font font);

    int getWidth(Font font);

    default void extractImage(Font font, int x, int y, int width, int height, GuiGraphicsExtractor graphics) {
    }
}
