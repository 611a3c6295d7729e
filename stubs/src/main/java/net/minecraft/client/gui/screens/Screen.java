// Stand-in for Minecraft's Screen (net.minecraft.client.gui.screens): a titled GUI page holding widgets and routing input to them.
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.common.NeoForge;

/**
 * Keeps widgets in two lists, renderables for drawing and children for input, plus one focused
 * child; a click focuses the first child that takes it, and releases, drags, keys and characters
 * go only to the focused child.
 */
public class Screen implements Renderable, GuiEventListener {
    protected final Component title;
    protected Minecraft minecraft;
    protected Font font;
    public int width;
    public int height;
    public final List<Renderable> renderables = new ArrayList<>();
    private final List<GuiEventListener> children = new ArrayList<>();
    private GuiEventListener focused;

    protected Screen(Component title) {
        this.title = title;
    }

    public final Minecraft getMinecraft() {
        return minecraft;
    }

    public void init(int width, int height) {
        this.minecraft = Minecraft.getInstance();
        this.font = minecraft.font;
        this.width = width;
        this.height = height;
        clearWidgets();
        init();
        // As NeoForge's screen init: ScreenEvent.Init.Post follows, and the listeners the mods add become widgets.
        for (GuiEventListener added : NeoForge.EVENT_BUS.post(new ScreenEvent.Init.Post(this)).getListenersList()) {
            children.add(added);
            if (added instanceof Renderable renderable) {
                renderables.add(renderable);
            }
        }
    }

    protected void init() {
    }

    public void resize(int width, int height) {
        init(width, height);
    }

    public void tick() {
    }

    public void removed() {
    }

    public void onClose() {
        minecraft.setScreen(null);
    }

    public boolean isPauseScreen() {
        return true;
    }

    public boolean isInGameUi() {
        return false;
    }

    protected <T extends GuiEventListener & Renderable> T addRenderableWidget(T widget) {
        renderables.add(widget);
        children.add(widget);
        return widget;
    }

    protected void removeWidget(GuiEventListener widget) {
        if (widget instanceof Renderable renderable) {
            renderables.remove(renderable);
        }
        children.remove(widget);
        if (focused == widget) {
            focused = null;
        }
    }

    protected void clearWidgets() {
        renderables.clear();
        children.clear();
        focused = null;
    }

    public List<? extends GuiEventListener> children() {
        return children;
    }

    public void setFocused(GuiEventListener listener) {
        if (focused != null && focused != listener) {
            focused.setFocused(false);
        }
        focused = listener;
        if (listener != null) {
            listener.setFocused(true);
        }
    }

    protected void setInitialFocus(GuiEventListener listener) {
        setFocused(listener);
    }

    @Override
    public void setFocused(boolean focused) {
    }

    @Override
    public boolean isFocused() {
        return false;
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        extractBackground(graphics, mouseX, mouseY, partialTick);
        for (Renderable renderable : List.copyOf(renderables)) {
            renderable.extractRenderState(graphics, mouseX, mouseY, partialTick);
        }
    }

    public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
    }

    // The title panorama is rendering: nothing is drawn.
    protected void extractPanorama(GuiGraphicsExtractor graphics, float partialTick) {
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        for (GuiEventListener child : List.copyOf(children)) {
            if (child.mouseClicked(event, doubleClick)) {
                setFocused(child);
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean mouseReleased(MouseButtonEvent event) {
        return focused != null && focused.mouseReleased(event);
    }

    @Override
    public boolean mouseDragged(MouseButtonEvent event, double dx, double dy) {
        return focused != null && focused.mouseDragged(event, dx, dy);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        for (GuiEventListener child : List.copyOf(children)) {
            if (child.mouseScrolled(mouseX, mouseY, scrollX, scrollY)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        // Escape always closes here, while Minecraft's Screen closes only if shouldCloseOnEsc
        // allows, and it also moves focus on Tab, which this stub does not.
        if (event.isEscape()) {
            onClose();
            return true;
        }
        return focused != null && focused.keyPressed(event);
    }

    @Override
    public boolean charTyped(CharacterEvent event) {
        return focused != null && focused.charTyped(event);
    }
}
