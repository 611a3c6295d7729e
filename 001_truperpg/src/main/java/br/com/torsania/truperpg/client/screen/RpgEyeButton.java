/*
 * Button labelled "Detalhes" that runs a supplied action on press and leaves its look to
 * ShopUiTheme.drawEyeButton. The label reaches narration but not drawing, since drawing passes
 * only the bounds and hover state.
 */
package br.com.torsania.truperpg.client.screen;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractButton;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.input.InputWithModifiers;
import net.minecraft.network.chat.Component;

final class RpgEyeButton extends AbstractButton {
    private final Runnable action;

    RpgEyeButton(int x, int y, int width, int height, Runnable action) {
        super(x, y, width, height, Component.literal("Detalhes"));
        this.action = action;
    }

    @Override
    public void onPress(InputWithModifiers input) {
        this.action.run();
    }

    @Override
    protected void extractContents(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        // Passes isHovered only, so keyboard focus does not change the look, unlike in
        // RasImageButton.
        ShopUiTheme.drawEyeButton(graphics, this.getX(), this.getY(), this.getWidth(), this.getHeight(), this.isHovered());
    }

    @Override
    public void updateWidgetNarration(NarrationElementOutput output) {
        this.defaultButtonNarrationText(output);
    }
}
