// Stand-in for the game client connected to the dedicated server (net.minecraft.server.dedicated, beside the console):
// with --client, one local player whose client (Minecraft.getInstance()) gets the server's payloads through their
// StreamCodecs and its registered handlers, and sends its own payloads to the server the same way.
package net.minecraft.server.dedicated;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.fml.ModLoader;

final class LocalClient {
    private final ServerConsole console;
    private final ModLoader loader;

    LocalClient(ServerConsole console, ModLoader loader) {
        this.console = console;
        this.loader = loader;
    }

    boolean handles(String action) {
        return false;
    }

    void run(String action, String args) {
    }

    void receive(ServerPlayer player, Object packet) {
    }
}
