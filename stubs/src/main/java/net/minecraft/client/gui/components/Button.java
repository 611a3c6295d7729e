// Stand-in for Minecraft's Button (net.minecraft.client.gui.components): a button that calls its OnPress and draws its label.
package net.minecraft.client.gui.components;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.input.InputWithModifiers;
import net.minecraft.network.chat.Component;

/**
 * Pressing hands the button itself to its OnPress, and the label is drawn centred, (height - 8) /
 * 2 below the top, for example 6 for height 20.
 */
public class Button extends AbstractButton {
    public static final CreateNarration DEFAULT_NARRATION = message -> message;
    protected final OnPress onPress;
    protected final CreateNarration createNarration;

    protected Button(int x, int y, int width, int height, Component message, OnPress onPress, CreateNarration createNarration) {
        super(x, y, width, height, message);
        this.onPress = onPress;
        this.createNarration = createNarration;
    }

    @Override
    public void onPress(InputWithModifiers input) {
        onPress.onPress(this);
    }

    @Override
    protected void extractContents(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        graphics.centeredText(Minecraft.getInstance().font, getMessage().getString(), getX() + width / 2, getY() + (height - 8) / 2, 0xFFFFFFFF);
    }

    @Override
    public void updateWidgetNarration(NarrationElementOutput output) {
        output.add(createNarration.createNarrationMessage(getMessage()));
    }

    public interface OnPress {
        void onPress(Button button);
    }

    public interface CreateNarration {
        Component createNarrationMessage(Component message);
    }
}
