package br.com.torsania.truperpg;

import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.server.dedicated.ServerConsole;

import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

/**
 * Starts TrupeRpg through the host stand-in's loader and console, as scripts/start does (and with --client: a
 * loading error, such as a refused @EventBusSubscriber class, stops either start), and runs the start issue's
 * example: Alex joins, runs /votar and gets the vote link.
 */
class StartTest {
    @ParameterizedTest(name = "client {0}")
    @ValueSource(booleans = {false, true})
    void votarPrintsTheVoteLinkToAlex(boolean client, @TempDir Path serverDir) throws IOException {
        Path serverConfig = serverDir.resolve("world/serverconfig/truperpg-server.toml");
        Files.createDirectories(serverConfig.getParent());
        Files.writeString(serverConfig, "accessGateEnabled = false\n");

        try (ServerConsole console = ServerConsole.start(serverDir, client)) {
            assertInstanceOf(TrupeRpg.class, console.getLoader().getMod());
            // Given at once, as the piped console lines of the example are: handled in the same tick.
            console.run("join Alex", "Alex: /votar");
            assertTrue(console.printed("Alex").stream()
                    .anyMatch(line -> line.startsWith("chat: ") && line.contains("<https://www.game-portal.example/votar>")),
                    () -> "Alex got no vote link: " + console.printed("Alex"));
        }
    }
}
