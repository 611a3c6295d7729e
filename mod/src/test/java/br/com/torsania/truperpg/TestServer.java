package br.com.torsania.truperpg;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Supplier;

import net.minecraft.server.dedicated.ServerConsole;
import net.minecraft.server.level.ServerPlayer;

/**
 * Starts the mod through the host stand-in's loader and console, as scripts/start does, in a server
 * folder whose server config holds accessGateEnabled = false (unless a given line sets it) and the given lines.
 */
public final class TestServer {
    private TestServer() {
    }

    public static ServerConsole start(Path serverDir, String... configLines) throws IOException {
        return start(serverDir, false, configLines);
    }

    public static ServerConsole start(Path serverDir, boolean client, String... configLines) throws IOException {
        Path serverConfig = serverDir.resolve("world/serverconfig/truperpg-server.toml");
        Files.createDirectories(serverConfig.getParent());
        // A line of the caller's that sets accessGateEnabled takes the place of the default off (TOML keys are unique).
        boolean gateSet = java.util.Arrays.stream(configLines).anyMatch(line -> line.strip().startsWith("accessGateEnabled"));
        Files.writeString(serverConfig, (gateSet ? "" : "accessGateEnabled = false\n") + String.join("\n", configLines) + "\n");
        return ServerConsole.start(serverDir, client);
    }

    /** Reads a value on the console's server thread. */
    public static <T> T onServer(ServerConsole console, Supplier<T> read) {
        AtomicReference<T> value = new AtomicReference<>();
        console.getServer().runAndWait(() -> value.set(read.get()));
        return value.get();
    }

    public static ServerPlayer player(ServerConsole console, String name) {
        return console.getServer().getPlayerList().getPlayerByName(name);
    }
}
