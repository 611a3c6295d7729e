/*
 * Checks the join spawn set by /mv setjoinspawn, and what uses it: the login position, the
 * fallback when a world is full, and respawn destinations. The set-up builds the worlds hub and
 * grave, saves the anchor tomb at grave 7, 3, 7, puts Alex at hub 5, 2, 5 and keeps the
 * setjoinspawn output for the first test. Each other test joins a fresh player, so it starts from
 * the join spawn and not from any earlier test's position.
 */
package br.com.torsania.truperpg.world;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.torsania.truperpg.SiteTestServer;
import java.nio.file.Path;
import java.util.List;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The join spawn and what rests on it: /mv setjoinspawn, the login, a full world and the respawn. */
class WorldSpawnJobsTest {
    @TempDir
    static Path dir;
    static SiteTestServer t;
    /**
     * Holds the setjoinspawn output from the set-up, which the first test checks.
     */
    static List<String> setJoinSpawn;

    @BeforeAll
    static void start() throws Exception {
        t = SiteTestServer.start(dir);
        t.console.run("join Alex", "op Alex", "tick 2");
        t.run("Alex", "Alex: /mv create hub flat", "Alex: /mv create grave flat", "Alex: /mv tp \"grave:7,3,7\"",
                "Alex: /mv anchors set tomb", "Alex: /mv tp \"hub:5,2,5\"");
        // Takes Alex's position, hub 5, 2, 5, as the join spawn.
        setJoinSpawn = t.run("Alex", "Alex: /mv setjoinspawn");
    }

    @AfterAll
    static void stop() {
        t.close();
    }

    @Test
    void setjoinspawnMakesThisWorldAndPlaceTheJoinSpawn() {
        assertTrue(setJoinSpawn.stream().anyMatch(l -> l.contains("Spawn de entrada de hub definido em 5.0, 2.0, 5.0.")), setJoinSpawn::toString);
        assertEquals("truperpg:hub", WorldRegistryService.get().joinSpawnWorld().orElseThrow().worldKey());
    }

    @Test
    void aPlayerLogsInAtTheJoinSpawn() {
        // Dan joins only after the join spawn is set, so the login places him there.
        t.console.run("join Dan", "tick 2");
        assertEquals("truperpg:hub 5 2 5", WorldJobsTest.where(t, "Dan"));
    }

    @Test
    void aFullWorldSendsAPlayerWhoCannotManageWorldsBackToTheJoinSpawn() {
        t.console.run("join Eva", "tick 2");
        // With a limit of 1, Alex standing in full fills it.
        t.run("Alex", "Alex: /mv create full flat", "Alex: /mv modify full playerlimit 1", "Alex: /mv tp full");
        List<String> eva = t.run("Eva", "Alex: /mv tp full Eva");
        assertTrue(eva.stream().anyMatch(l -> l.contains("Este mundo esta cheio.")), eva::toString);
        // Eva is sent to the join spawn, not left where she was.
        assertEquals("truperpg:hub 5 2 5", WorldJobsTest.where(t, "Eva"));
        // Returns Alex to hub, leaving full.
        t.run("Alex", "Alex: /mv tp hub");
    }

    @Test
    void aPlayerRespawnsAtTheWorldsRespawnDestination() {
        t.console.run("join Fay", "tick 2");
        // Fay joined at hub, so hub's respawn destination, the tomb anchor, applies to her.
        t.run("Alex", "Alex: /mv modify hub respawn a:tomb");
        t.onServer(() -> {
            // Setting health to zero kills Fay so she can respawn.
            t.player("Fay").setHealth(0.0F);
        });
        t.console.run("respawn Fay", "tick 2");
        // Fay respawns at tomb in grave, not at hub's spawn.
        assertEquals("truperpg:grave 7 3 7", WorldJobsTest.where(t, "Fay"));
    }
}
