package br.com.torsania.truperpg.doador;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.torsania.truperpg.SiteTestServer;

import java.io.IOException;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The doador chat format against the site stand-in, whose accounts have no paid plan: the chat line is the RPG rank
 * and the name, with no donor badge.
 */
class DoadorJobsTest {
    @TempDir
    static Path dir;
    static SiteTestServer s;

    @BeforeAll
    static void start() throws IOException {
        s = SiteTestServer.start(dir);
        s.console.run("join Alex", "join Steve", "tick 2");
    }

    @AfterAll
    static void stop() {
        s.close();
    }

    @Test
    void chatIsRebroadcastInTheTrupeFormat() {
        int seen = s.console.printed("Steve").size();
        List<String> alex = s.run("Alex", "Alex: bom dia", "tick 2");
        assertTrue(alex.contains("chat: [E] <Alex> bom dia"), alex::toString);
        assertTrue(s.since("Steve", seen).contains("chat: [E] <Alex> bom dia"));
        // The vanilla line is not sent besides it.
        assertFalse(s.console.printed("console").contains("chat: <Alex> bom dia"));
    }
}
