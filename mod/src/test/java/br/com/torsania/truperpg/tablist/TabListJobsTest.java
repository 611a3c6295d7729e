/*
 * Checks the tab list header and footer that players receive, read from the packets logged per
 * player on a shared server with Alex, Steve and Bob joined. The header counts online players. The
 * footer shows the site account and balance, or a hint on how to link, followed by kills and
 * deaths. Tests wait on printed lines with s.await from a start index; a wait from 0 scans
 * everything the player was sent. Only the last test carries an order, which keeps it at the end
 * because it stops the site for good.
 */
package br.com.torsania.truperpg.tablist;

import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.torsania.truperpg.SiteTestServer;

import java.io.IOException;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

/** The tab list's header and footer against the site stand-in (seed: Alex and Steve linked, Bob not). */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class TabListJobsTest {
    @TempDir
    static Path dir;
    static SiteTestServer s;

    @BeforeAll
    static void start() throws IOException {
        s = SiteTestServer.start(dir);
        s.console.run("join Alex", "join Steve", "join Bob");
    }

    @AfterAll
    static void stop() {
        s.close();
    }

    /**
     * Prefix of every logged tab packet; the tests append the player count and the footer.
     */
    private static final String TAB = "packet ClientboundTabListPacket {header=TRUPE ACADEMY\nJogadores online: ";

    @Test
    void aJoiningPlayerSeesLoadingThenTheLinkedFooter() {
        // Alex joined first, so his first packet counts one player and shows the loading footer
        // before the site answers.
        assertTrue(s.console.printed("Alex").contains(TAB + "1, footer=Carregando dados do site...\nAbates: 0  Mortes: 0}"),
                () -> s.console.printed("Alex").toString());
        // Once all three have joined and the site has answered, the header counts 3 and the footer
        // shows the linked account and its balance.
        s.await("Alex", 0, 120, line -> line.equals(TAB + "3, footer=Site: alexsite  Saldo: 250 moedas\nAbates: 0  Mortes: 0}"));
    }

    @Test
    void anUnlinkedPlayerIsToldHowToLink() {
        s.await("Bob", 0, 120, line -> line.equals(TAB + "3, footer=Conta nao vinculada\nUse /trupe link <codigo>\nAbates: 0  Mortes: 0}"));
    }

    @Test
    void killsAndDeathsBetweenPlayersAreCounted() {
        s.await("Steve", 0, 120, line -> line.contains("footer=Site: Torsania"));
        int alexSeen = s.console.printed("Alex").size();
        int steveSeen = s.console.printed("Steve").size();
        s.console.run("give Alex minecraft:netherite_sword 1");
        // Up to 40 hits, stopping as soon as Steve is dead or dying.
        for (int hit = 0; hit < 40 && !s.onServer(() -> s.player("Steve").isDeadOrDying()); hit++) {
            s.console.run("hit Alex Steve");
        }
        assertTrue(s.onServer(() -> s.player("Steve").isDeadOrDying()), "Steve did not die");
        // Both waits start at the sizes taken before the fight, so only packets sent after the
        // kill can match.
        s.await("Alex", alexSeen, 100, line -> line.startsWith(TAB) && line.endsWith("Abates: 1  Mortes: 0}"));
        s.await("Steve", steveSeen, 100, line -> line.startsWith(TAB) && line.endsWith("Abates: 0  Mortes: 1}"));
        // The respawn puts Steve back for the tests that follow.
        s.console.run("respawn Steve");
    }

    @Test
    void aLeavingPlayerUpdatesTheHeaderOfThoseStaying() {
        s.await("Alex", 0, 120, line -> line.startsWith(TAB + "3, footer=Site: alexsite"));
        // Zed's join raises the count to 4. The index is taken after it, so the wait below sees
        // only the update sent when Zed leaves.
        s.console.run("join Zed", "tick 2");
        int seen = s.console.printed("Alex").size();
        s.console.run("leave Zed", "tick 2");
        // The count must drop back to 3 within 20 ticks of the leave.
        s.await("Alex", seen, 20, line -> line.startsWith(TAB + "3, footer=Site: alexsite"));
    }

    /** Last: the site goes down. */
    @Test
    @Order(Integer.MAX_VALUE)
    void whenTheSiteCannotBeReachedTheFooterSaysSo() {
        // The site stays stopped for the rest of this server's life, which is why this test runs
        // last.
        s.site.stop();
        s.console.run("join Yan");
        // Yan joins after the stop, so his lookup fails and his footer shows the error text.
        s.await("Yan", 0, 120, line -> line.endsWith("footer=Nao foi possivel carregar os dados do site.\nAbates: 0  Mortes: 0}"));
    }
}
