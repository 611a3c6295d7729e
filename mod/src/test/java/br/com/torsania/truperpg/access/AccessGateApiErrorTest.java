package br.com.torsania.truperpg.access;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import br.com.torsania.truperpg.TestServer;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.server.dedicated.ServerConsole;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import trupesite.TrupeSite;

/** The access gate when the site refuses the server (a wrong apiToken): closed, unless told to fail open. */
class AccessGateApiErrorTest {
    private final TrupeSite site = new TrupeSite();
    private String apiUrl;

    @BeforeEach
    void startSite() throws Exception {
        // Port 0 lets the site pick a free port, and start returns that port; the URL is built
        // from it so the mod's config reaches this very instance.
        apiUrl = "http://127.0.0.1:" + site.start(0, null, TrupeSite.seedFromClasspath());
    }

    @AfterEach
    void stopSite() {
        site.stop();
    }

    @Test
    void aSiteThatRefusesTheTokenKeepsEvenALinkedPlayerOut(@TempDir Path dir) throws Exception {
        // Setting accessGateEnabled here replaces TestServer's default off line. The token never
        // matches the site's, so every account lookup fails.
        try (ServerConsole console = TestServer.start(dir, "apiUrl = \"" + apiUrl + "\"", "apiToken = \"wrong-token\"",
                "accessGateEnabled = true")) {
            console.run("join Alex");
            // The joining player is a linked account in the seed, so the refusal comes from the
            // API error and not from the account's link state.
            assertNull(console.getServer().getPlayerList().getPlayerByName("Alex"));
            assertEquals(List.of("disconnect: TRUPE ACADEMY\n\nVerificacao indisponivel\n\n"
                    + "Nao foi possivel verificar sua conta no site agora. Tente novamente em instantes.\n\n"
                    + "Depois de vincular, reconecte ao servidor."), console.printed("Alex"));
        }
    }

    @Test
    void failOpenLetsPlayersInWhileTheSiteCannotBeAsked(@TempDir Path dir) throws Exception {
        try (ServerConsole console = TestServer.start(dir, "apiUrl = \"" + apiUrl + "\"", "apiToken = \"wrong-token\"",
                "accessGateEnabled = true", "accessGateFailOpenOnApiError = true")) {
            // Unlike the refused case, the join is followed by two ticks before the player list is
            // read.
            console.run("join Alex", "tick 2");
            assertNotNull(console.getServer().getPlayerList().getPlayerByName("Alex"));
        }
    }
}
