// Stand-in for NeoForge's ServerStartingEvent (net.neoforged.neoforge.event.server): a server lifecycle step.
package net.neoforged.neoforge.event.server;

import net.minecraft.server.MinecraftServer;

public class ServerStartingEvent extends ServerLifecycleEvent {
    public ServerStartingEvent(MinecraftServer server) {
        super(server);
    }
}
