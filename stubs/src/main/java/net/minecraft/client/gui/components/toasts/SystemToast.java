// Stand-in for Minecraft's SystemToast (net.minecraft.client.gui.components.toasts): a vanilla text toast keyed by a SystemToastId.
package net.minecraft.client.gui.components.toasts;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;

/**
 * A toast that draws only its title at (18, 7), with no background, and asks to hide once it has
 * been shown for its id's displayTime, for example 10000 ms.
 */
public class SystemToast implements Toast {
    private final SystemToastId id;
    private final Component title;
    private Visibility wantedVisibility = Visibility.SHOW;

    public SystemToast(SystemToastId id, Component title) {
        this.id = id;
        this.title = title;
    }

    @Override
    public SystemToastId getToken() {
        return id;
    }

    @Override
    public Visibility getWantedVisibility() {
        return wantedVisibility;
    }

    @Override
    public void update(ToastManager manager, long fullyVisibleForMs) {
        if (fullyVisibleForMs >= id.displayTime) {
            wantedVisibility = Visibility.HIDE;
        }
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, Font font, long fullyVisibleForMs) {
        graphics.text(font, title.getString(), 18, 7, 0xFFFFFF00);
    }

    public static class SystemToastId {
        public static final SystemToastId UNSECURE_SERVER_WARNING = new SystemToastId(10000L);
        final long displayTime;

        public SystemToastId(long displayTime) {
            this.displayTime = displayTime;
        }
    }
}
