/*
 * A clickable area placed over a painted part of the trade background. It runs the given action
 * when pressed and draws only a translucent overlay, so the background art stays visible.
 */
package br.com.torsania.truperpg.trade.client;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractButton;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.input.InputWithModifiers;
import net.minecraft.network.chat.Component;

/**
 * Botão invisível usado como hitbox sobre elementos da background do Trade.
 */
public final class TradeHitboxButton extends AbstractButton {
    private final Runnable action;
    private final boolean highlightWhenActive;
    /**
     * Drives only the highlight; onPress never reads it.
     */
    private boolean active;

    public TradeHitboxButton(int x, int y, int width, int height, Component narration, Runnable action) {
        this(x, y, width, height, narration, false, action);
    }

    public TradeHitboxButton(int x, int y, int width, int height, Component narration, boolean highlightWhenActive, Runnable action) {
        super(x, y, width, height, narration);
        this.action = action;
        this.highlightWhenActive = highlightWhenActive;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    @Override
    public void onPress(InputWithModifiers input) {
        action.run();
    }

    @Override
    protected void extractContents(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        if (highlightWhenActive && active) {
            graphics.fill(getX(), getY(), getX() + width, getY() + height, 0x4000FF00);
        } else if (isHovered()) {
            graphics.fill(getX(), getY(), getX() + width, getY() + height, 0x28FFFFFF);
        }
    }

    @Override
    public void updateWidgetNarration(NarrationElementOutput output) {
        // Narrates the component passed as narration to the constructor.
        defaultButtonNarrationText(output);
    }
}
