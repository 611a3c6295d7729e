// Stand-in for Minecraft's ClickEvent (net.minecraft.network.chat): what clicking a text does; only opening a URL is used.
package net.minecraft.network.chat;

import java.net.URI;

public interface ClickEvent {
    record OpenUrl(URI uri) implements ClickEvent {
    }
}
