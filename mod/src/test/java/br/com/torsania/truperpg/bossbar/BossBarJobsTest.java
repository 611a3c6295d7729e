/*
 * Starts its own server in try-with-resources, joins a player, spawns a boss near the player and
 * looks through the lines printed for the player for the boss-event packets. The first packet must
 * add the bar at full progress; after the player hits the boss, a progress update below full must
 * follow.
 */
package br.com.torsania.truperpg.bossbar;

import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.torsania.truperpg.SiteTestServer;
import java.nio.file.Path;
import java.util.List;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The boss bar a player near a boss entity sees, and how it follows the boss's health. */
class BossBarJobsTest {
    @Test
    void aPlayerNearABossSeesItsBarAndItsHealth(@TempDir Path dir) throws Exception {
        try (SiteTestServer t = SiteTestServer.startWithoutMobPurge(dir, false)) {
            t.console.run("join Alex", "tick 2");
            // The boss is spawned 20 blocks off on x, then six ticks let the packets go out.
            List<String> alex = t.run("Alex", "spawn truperpg:gray_demon 20 0 0", "tick 6");
            // progress=1.0 is the full bar of an unhurt boss.
            assertTrue(alex.stream().anyMatch(l -> l.startsWith("packet ClientboundBossEventPacket {operation=add") && l.endsWith("progress=1.0}")),
                    alex::toString);
            alex = t.run("Alex", "hit Alex truperpg:gray_demon", "tick 6");
            // Any update_progress whose value is not 1.0 shows the hit lowered the bar.
            assertTrue(alex.stream().anyMatch(l -> l.startsWith("packet ClientboundBossEventPacket {operation=update_progress")
                    && !l.endsWith("progress=1.0}")), alex::toString);
        }
    }
}
