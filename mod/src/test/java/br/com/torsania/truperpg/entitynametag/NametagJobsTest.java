/*
 * Starts a site-backed test server, joins Alex, then has Bob join and leave, checking the nametag
 * sync payloads printed for Alex at each step. On Bob's login, Alex must get an entry with Bob's
 * UUID, name and level 1. On logout, Alex must get an entry holding only Bob's UUID and remove
 * true.
 */
package br.com.torsania.truperpg.entitynametag;

import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.torsania.truperpg.SiteTestServer;
import java.nio.file.Path;
import java.util.List;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The name tags sent to the players online when one logs in and when one logs out. */
class NametagJobsTest {
    @Test
    void aLoginSendsTheNewTagToOthersAndALogoutRemovesIt(@TempDir Path dir) throws Exception {
        try (SiteTestServer t = SiteTestServer.start(dir)) {
            t.console.run("join Alex", "tick 2");
            List<String> alex = t.run("Alex", "join Bob", "tick 2");
            String bob = t.player("Bob").getUUID().toString();
            // The match ends at the comma after the level, so the rest of Bob's entry is not
            // checked.
            assertTrue(alex.stream().anyMatch(l -> l.startsWith("payload truperpg:entity_nametag_sync")
                    && l.contains("{\"uuid\":\"" + bob + "\",\"name\":\"Bob\",\"level\":1,")), alex::toString);
            alex = t.run("Alex", "leave Bob", "tick 2");
            assertTrue(alex.contains("payload truperpg:entity_nametag_sync {json=[{\"uuid\":\"" + bob + "\",\"remove\":true}]}"), alex::toString);
        }
    }
}
