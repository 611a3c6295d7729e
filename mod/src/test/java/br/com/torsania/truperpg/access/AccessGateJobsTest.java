package br.com.torsania.truperpg.access;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.torsania.truperpg.SiteTestServer;

import java.io.IOException;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Joining with the access gate on, against the site stand-in's accounts. */
class AccessGateJobsTest {
    @TempDir
    static Path dir;
    static SiteTestServer s;

    @BeforeAll
    static void start() throws IOException {
        s = SiteTestServer.start(dir, "accessGateEnabled = true");
    }

    @AfterAll
    static void stop() {
        s.close();
    }

    @Test
    void aLinkedPlayerGetsInAndAnUnlinkedOneIsRefusedWithTheGateMessage() {
        // Both joins go through in one run, so the admitted path and the refused path are checked
        // against the same console output.
        List<String> console = s.run("console", "join Alex", "join Bob");
        assertNotNull(s.player("Alex"));
        assertTrue(console.contains("chat: Alex joined the game"), console::toString);

        assertNull(s.player("Bob"));
        assertTrue(console.stream().noneMatch(line -> line.contains("Bob joined")), console::toString);
        List<String> bob = s.console.printed("Bob");
        // Exactly one line reaches the refused player, the disconnect, with nothing printed to
        // them before it.
        assertEquals(1, bob.size(), bob::toString);
        assertEquals("disconnect: TRUPE ACADEMY\n\nMinecraft nao vinculado\n\n"
                + "Vincule sua conta Minecraft no site para entrar no servidor.\n\n"
                + "Site: [Vincular Minecraft] <" + s.apiUrl + "/profile/minecraft>\n"
                + "Depois de vincular, reconecte ao servidor.", bob.getFirst());
        // The admitted player leaves so that the shared server holds no one for the other test.
        s.console.run("leave Alex");
    }

    @Test
    void aPlayerWithoutDiscordLinkedIsSentToLinkDiscord() {
        // Notch: Minecraft linked on the site, Discord not.
        String kick = String.join("\n", s.run("Notch", "join Notch"));
        assertNull(s.player("Notch"));
        assertTrue(kick.contains("Discord nao vinculado") && kick.contains("Discord: [Vincular Discord] <" + s.apiUrl + "/profile/discord>")
                && !kick.contains("Vincular Minecraft"), kick);
    }
}
