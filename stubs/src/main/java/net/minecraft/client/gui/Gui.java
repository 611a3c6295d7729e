// Stand-in for Minecraft's Gui (net.minecraft.client.gui): the in-game HUD state the mod touches (the action bar's overlay message, left column height, heart sprites).
package net.minecraft.client.gui;

import net.minecraft.client.gui.components.BossHealthOverlay;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

public class Gui {
    public int leftHeight = 39;
    private final BossHealthOverlay bossOverlay = new BossHealthOverlay();
    private Component overlayMessage;
    private boolean animateOverlayMessageColor;
    private int overlayMessageTime;

    // The action bar's message, shown for 60 ticks.
    public void setOverlayMessage(Component message, boolean animateColor) {
        this.overlayMessage = message;
        this.animateOverlayMessageColor = animateColor;
        this.overlayMessageTime = 60;
    }

    public void tick() {
        if (overlayMessageTime > 0) {
            overlayMessageTime--;
        }
    }

    /** The action bar's message while it shows, else null. */
    public Component shownOverlayMessage() {
        return overlayMessageTime > 0 ? overlayMessage : null;
    }

    public void extractDeferredSubtitles() {
    }

    public BossHealthOverlay getBossOverlay() {
        return bossOverlay;
    }

    public enum HeartType {
        CONTAINER("container"),
        NORMAL("normal"),
        POISIONED("poisoned"),
        WITHERED("withered"),
        ABSORBING("absorbing"),
        FROZEN("frozen");

        private final String name;

        HeartType(String name) {
            this.name = name;
        }

        public Identifier getSprite(boolean hardcore, boolean half, boolean blinking) {
            // As vanilla's sprite names: container[_hardcore][_blinking], else [type_][hardcore_](full|half)[_blinking].
            String path = this == CONTAINER
                    ? "hud/heart/container" + (hardcore ? "_hardcore" : "") + (blinking ? "_blinking" : "")
                    : "hud/heart/" + (this == NORMAL ? "" : name + "_") + (hardcore ? "hardcore_" : "") + (half ? "half" : "full")
                            + (blinking ? "_blinking" : "");
            return Identifier.fromNamespaceAndPath("minecraft", path);
        }
    }
}
