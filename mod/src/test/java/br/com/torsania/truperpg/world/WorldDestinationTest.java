/*
 * Checks the destination grammar by calling WorldDestination.parse on the server thread with the
 * live server and world registry, and through /mv tp for a bad destination and a hidden world.
 * parse turns a result into "world x y z yaw pitch safe", or "none" when the Optional is empty.
 * The set-up creates the world dest with alias Dest and sets its spawn to 4, 2, 4 by standing
 * there, which several expectations depend on.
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

/**
 * The destination grammar /mv tp, warps and respawns rest on (a:, pl:, e:, w:, a bare world, world:coords), and the
 * access rule for hidden worlds. The world "dest" (alias Dest) is made in the set-up, with its spawn at 4, 2, 4.
 */
class WorldDestinationTest {
    @TempDir
    static Path dir;
    static SiteTestServer t;

    @BeforeAll
    static void start() throws Exception {
        t = SiteTestServer.start(dir);
        t.console.run("join Alex", "join Bob", "op Alex", "tick 2");
        // /mv setspawn takes the caller's position, so Alex must first stand at dest:4,2,4.
        t.run("Alex", "Alex: /mv create dest flat", "Alex: /mv modify dest alias Dest", "Alex: /mv tp \"dest:4,2,4\"",
                "Alex: /mv setspawn");
    }

    @AfterAll
    static void stop() {
        t.close();
    }

    /** The parsed destination as "world x y z yaw pitch safe", or "none". */
    static String parse(String raw) {
        // Runs on the server thread because parse reads the server's levels and
        // WorldRegistryService.
        return t.onServer(c -> WorldDestination.parse(c.getServer(), WorldRegistryService.get(), raw)
                .map(d -> d.worldKey() + " " + d.x() + " " + d.y() + " " + d.z() + " " + d.yaw() + " " + d.pitch() + " " + d.safe())
                .orElse("none"));
    }

    @Test
    void exactCoordinatesTakeAnOptionalYawAndPitch() {
        // Without yaw and pitch both are 0, and exact coordinates count as safe. The world key
        // comes back in the truperpg namespace.
        assertEquals("truperpg:dest 1.5 2.0 -3.0 0.0 0.0 true", parse("e:dest:1.5,2,-3"));
        // The alias Dest resolves like the world name, with yaw 90 and pitch -10 taken from the
        // extra fields.
        assertEquals("truperpg:dest 1.0 2.0 3.0 90.0 -10.0 true", parse("e:Dest:1,2,3:90:-10"));
        // With no prefix, world:coords works, and a single trailing number is the yaw.
        assertEquals("truperpg:dest 1.0 2.0 3.0 45.0 0.0 true", parse("dest:1,2,3:45"));
    }

    @Test
    void aWorldAloneOrWithTooFewCoordinatesGoesToItsSpawn() {
        // The spawn the set-up saved at 4, 2, 4.
        String spawn = "truperpg:dest 4.0 2.0 4.0 0.0 0.0 true";
        assertEquals(spawn, parse("dest"));
        // The w: prefix and an upper-case name both resolve to dest.
        assertEquals(spawn, parse("w:DEST"));
        // Two coordinates are too few, so the world's spawn is used.
        assertEquals(spawn, parse("e:dest:1,2"));
        // An e: destination with no coordinates part parses to nothing rather than to the spawn.
        assertEquals("none", parse("e:dest"));
    }

    @Test
    void anUnknownWorldAnchorOrPlayerOrABadNumberParsesToNothing() {
        assertEquals("none", parse("e:nowhere:1,2,3"));
        assertEquals("none", parse("e:dest:1,x,3"));
        assertEquals("none", parse("a:nothing"));
        assertEquals("none", parse("pl:Nobody"));
        assertEquals("none", parse("  "));
        // /mv tp reports the raw destination in chat when parsing fails.
        assertTrue(t.run("Alex", "Alex: /mv tp \"a:nothing\"").contains("chat: Destino invalido: a:nothing"));
    }

    @Test
    void anAnchorIsFoundInAnyCaseAndAPlayerIsAnUnsafePlace() {
        // Saves the anchor Gate at Alex's position, dest 6, 1, 6.
        t.run("Alex", "Alex: /mv tp \"dest:6,1,6\"", "Alex: /mv anchors set Gate");
        // The upper-case name GATE finds the anchor.
        assertEquals("truperpg:dest 6.0 1.0 6.0 0.0 0.0 true", parse("a:GATE"));
        // pl: gives the player's current position with safe set to false.
        assertEquals("truperpg:dest 6.0 1.0 6.0 0.0 0.0 false", parse("pl:Alex"));
    }

    @Test
    void aHiddenWorldIsRefusedToAPlayerWhoCannotManageWorlds() {
        t.run("Alex", "Alex: /mv create secret flat", "Alex: /mv modify secret hidden true");
        // Alex sends Bob, and the refusal shows in Bob's own output.
        List<String> bob = t.run("Bob", "Alex: /mv tp secret Bob");
        assertTrue(bob.stream().anyMatch(l -> l.contains("Voce nao tem acesso a este mundo.")), bob::toString);
        // Bob stays in the overworld.
        assertTrue(WorldJobsTest.where(t, "Bob").startsWith("minecraft:overworld "));
        t.run("Alex", "Alex: /mv tp secret");
        // Alex, an operator, can enter the hidden world.
        assertTrue(WorldJobsTest.where(t, "Alex").startsWith("truperpg:secret "));
    }
}
