/*
 * A minimal button widget that runs a given callback when pressed. It hands all its drawing to the
 * shared phone theme, passing its bounds, its label text, the colours fixed at construction and
 * its hover state.
 */
package br.com.torsania.truperpg.client.phone;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractButton;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.input.InputWithModifiers;
import net.minecraft.network.chat.Component;

final class PhoneButton extends AbstractButton {
    private final Runnable action;
    private final int background;
    private final int border;
    private final int textColor;

    PhoneButton(int x, int y, int width, int height, Component label, int background, int border, int textColor, Runnable action) {
        super(x, y, width, height, label);
        this.action = action;
        this.background = background;
        this.border = border;
        this.textColor = textColor;
    }

    @Override
    public void onPress(InputWithModifiers input) {
        action.run();
    }

    @Override
    protected void extractContents(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        PhoneUiTheme.drawButton(
            graphics,
            Minecraft.getInstance().font,
            getX(),
            getY(),
            getWidth(),
            getHeight(),
            getMessage().getString(),
            background,
            border,
            textColor,
            isHovered()
        );
    }

    @Override
    public void updateWidgetNarration(NarrationElementOutput output) {
        // Narration uses the standard button text built from the label, so screen readers announce
        // it like any vanilla button.
        this.defaultButtonNarrationText(output);
    }
}
