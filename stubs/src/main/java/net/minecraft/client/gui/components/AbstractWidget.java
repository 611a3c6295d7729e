// Stand-in for Minecraft's AbstractWidget (net.minecraft.client.gui.components): a box with a message, hover and focus state.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

/**
 * A rectangle where a point counts as inside from x and y inclusive to x + width and y + height
 * exclusive, and only while visible. mouseClicked accepts only button 0 inside an active, visible
 * widget, then calls onClick. extractRenderState refreshes isHovered before calling
 * extractContents.
 */
public abstract class AbstractWidget implements Renderable, GuiEventListener {
    private int x;
    private int y;
    protected int width;
    protected int height;
    private Component message;
    public boolean visible = true;
    public boolean active = true;
    protected boolean isHovered;
    private boolean focused;

    protected AbstractWidget(int x, int y, int width, int height, Component message) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.message = message;
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        if (!visible) {
            return;
        }
        isHovered = isMouseOver(mouseX, mouseY);
        extractContents(graphics, mouseX, mouseY, partialTick);
    }

    protected abstract void extractContents(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick);

    public abstract void updateWidgetNarration(NarrationElementOutput output);

    public boolean isMouseOver(double mouseX, double mouseY) {
        return visible && mouseX >= x && mouseY >= y && mouseX < x + width && mouseY < y + height;
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        if (!active || !visible || event.button() != 0 || !isMouseOver(event.x(), event.y())) {
            return false;
        }
        onClick(event, doubleClick);
        return true;
    }

    public void onClick(MouseButtonEvent event, boolean doubleClick) {
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public void setX(int x) {
        this.x = x;
    }

    public void setY(int y) {
        this.y = y;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public Component getMessage() {
        return message;
    }

    public boolean isHovered() {
        return isHovered;
    }

    public boolean isHoveredOrFocused() {
        return isHovered || focused;
    }

    @Override
    public void setFocused(boolean focused) {
        this.focused = focused;
    }

    @Override
    public boolean isFocused() {
        return focused;
    }
}
