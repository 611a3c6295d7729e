// Stand-in for Minecraft's AbstractButton (net.minecraft.client.gui.components): a widget that runs onPress when clicked.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.input.InputWithModifiers;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

/**
 * Clicks that AbstractWidget accepts reach onClick, which passes the event straight to onPress.
 */
public abstract class AbstractButton extends AbstractWidget {
    protected AbstractButton(int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
    }

    public abstract void onPress(InputWithModifiers input);

    @Override
    public void onClick(MouseButtonEvent event, boolean doubleClick) {
        onPress(event);
    }

    protected void defaultButtonNarrationText(NarrationElementOutput output) {
        output.add(getMessage());
    }
}
