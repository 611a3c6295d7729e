/*
 * Renders the durability tooltip section: 4 px of top spacing, a translated label, then an orange
 * bar filled from data.progress through TooltipBarRenderer. The height is 9 + 3 + 6 + 4 = 22 px,
 * matching the cursor steps in extractImage. The width is the label width plus 8, or 96, whichever
 * is larger. The label takes no arguments, so labelText can be static and is the same text for
 * every item.
 */
package br.com.torsania.truperpg.client.tooltip;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.inventory.tooltip.ClientTooltipComponent;
import net.minecraft.network.chat.Component;

/** Renderizador visual da barra de durabilidade no tooltip. */
public record DurabilityTooltipClient(DurabilityTooltipComponent data) implements ClientTooltipComponent {

    private static final int TOP_SPACING = 4;
    private static final int LABEL_HEIGHT = 9;
    private static final int BAR_GAP = 3;
    private static final int BAR_FILL = 0xFFE67E22;
    private static final int BAR_FILL_GLOW = 0xFFF5B041;

    @Override
    public int getHeight(Font font) {
        return LABEL_HEIGHT + BAR_GAP + TooltipBarRenderer.barHeight() + TOP_SPACING;
    }

    @Override
    public int getWidth(Font font) {
        return TooltipBarRenderer.componentWidth(font, labelText());
    }

    @Override
    public void extractImage(Font font, int x, int y, int width, int height, GuiGraphicsExtractor graphics) {
        int cursorY = y + TOP_SPACING;
        TooltipBarRenderer.drawLabel(graphics, font, labelText(), x, cursorY);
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

    private static String labelText() {
        return Component.translatable("tooltip.truperpg.durability").getString();
    }
}
