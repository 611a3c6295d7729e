// Stand-in for NeoForge's ServerStartedEvent (net.neoforged.neoforge.event.server): a server lifecycle step.
package net.neoforged.neoforge.event.server;

import net.minecraft.server.MinecraftServer;

public class ServerStartedEvent extends ServerLifecycleEvent {
    public ServerStartedEvent(MinecraftServer server) {
        super(server);
    }
}
