/*
 * Image button with no text. Its texture holds the normal state at the top and the hover/focus
 * state yDiffHover pixels lower, and it draws the matching band stretched across the button.
 */
package br.com.torsania.truperpg.client.screen;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

final class RasImageButton extends Button {
    private final Identifier texture;
    private final int yDiffHover;
    private final int textureWidth;
    private final int textureHeight;

    RasImageButton(int x, int y, int width, int height, int yDiffHover, Identifier texture, int textureWidth, int textureHeight, OnPress onPress) {
        super(x, y, width, height, Component.empty(), onPress, DEFAULT_NARRATION);
        this.texture = texture;
        this.yDiffHover = yDiffHover;
        this.textureWidth = textureWidth;
        this.textureHeight = textureHeight;
    }

    @Override
    protected void extractContents(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        int yOffset = this.isHoveredOrFocused() ? this.yDiffHover : 0;
        // V is normalized by textureHeight, e.g. height 20, yDiffHover 20 and textureHeight 40
        // give 0 to 0.5 normally and 0.5 to 1.0 when hovered or focused. U always spans the full
        // texture width.
        float v0 = (float) yOffset / (float) this.textureHeight;
        float v1 = (float) (yOffset + this.height) / (float) this.textureHeight;
        graphics.blit(
            this.texture,
            this.getX(),
            this.getY(),
            this.getX() + this.width,
            this.getY() + this.height,
            0.0F,
            1.0F,
            v0,
            v1
        );
    }
}
