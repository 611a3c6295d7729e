// Stand-in for Minecraft's HoverEvent (net.minecraft.network.chat): what hovering a text shows; only a text tooltip is used.
package net.minecraft.network.chat;

public interface HoverEvent {
    record ShowText(Component value) implements HoverEvent {
    }
}
