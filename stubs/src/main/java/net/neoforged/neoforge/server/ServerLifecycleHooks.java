// Stand-in for NeoForge's ServerLifecycleHooks (net.neoforged.neoforge.server): the server currently running, if any.
package net.neoforged.neoforge.server;

import net.minecraft.server.MinecraftServer;

public class ServerLifecycleHooks {
    private static MinecraftServer currentServer;

    public static MinecraftServer getCurrentServer() {
        return currentServer;
    }

    public static void setCurrentServer(MinecraftServer server) {
        currentServer = server;
    }
}
