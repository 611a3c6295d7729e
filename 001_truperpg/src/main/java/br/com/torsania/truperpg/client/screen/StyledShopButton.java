/*
 * A shop-styled button whose look comes entirely from ShopUiTheme.drawButton. It passes the chosen
 * style and its own selected flag, and pressing it runs the Runnable it was given. Callers toggle
 * the selection with setSelected to highlight one button in a group.
 */
package br.com.torsania.truperpg.client.screen;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractButton;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.input.InputWithModifiers;
import net.minecraft.network.chat.Component;

/** Botão da loja desenhado pelo tema, com seleção opcional. */
final class StyledShopButton extends AbstractButton {
    private final ShopUiTheme.ButtonStyle style;
    private final Runnable action;
    /**
     * Starts false and changes only through setSelected; it affects only drawing, never onPress.
     */
    private boolean selected;

    StyledShopButton(int x, int y, int width, int height, Component label, ShopUiTheme.ButtonStyle style,
            Runnable action) {
        super(x, y, width, height, label);
        this.style = style;
        this.action = action;
    }

    void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public void onPress(InputWithModifiers input) {
        // Runs the action given at construction; input modifiers are ignored.
        action.run();
    }

    @Override
    protected void extractContents(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        // The theme reads position, size and label from this widget, so drawing adds no state of
        // its own.
        ShopUiTheme.drawButton(graphics, Minecraft.getInstance().font, this, style, selected);
    }

    @Override
    public void updateWidgetNarration(NarrationElementOutput output) {
        this.defaultButtonNarrationText(output);
    }
}
