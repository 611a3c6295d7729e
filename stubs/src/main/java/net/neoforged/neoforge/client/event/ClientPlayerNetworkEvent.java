// Stand-in for NeoForge's ClientPlayerNetworkEvent (net.neoforged.neoforge.client.event): the local player's connection state changes.
package net.neoforged.neoforge.client.event;

import net.neoforged.bus.api.Event;

public abstract class ClientPlayerNetworkEvent extends Event {
    public static class LoggingIn extends ClientPlayerNetworkEvent {
    }

    public static class LoggingOut extends ClientPlayerNetworkEvent {
    }
}
