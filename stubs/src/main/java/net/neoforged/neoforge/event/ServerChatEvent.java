// Stand-in for NeoForge's ServerChatEvent (net.neoforged.neoforge.event): a player sent a chat message; cancelling drops it.
package net.neoforged.neoforge.event;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

public class ServerChatEvent extends Event implements ICancellableEvent {
    private final ServerPlayer player;
    private final String rawText;

    public ServerChatEvent(ServerPlayer player, String rawText) {
        this.player = player;
        this.rawText = rawText;
    }

    public ServerPlayer getPlayer() {
        return player;
    }

    public String getRawText() {
        return rawText;
    }
}
