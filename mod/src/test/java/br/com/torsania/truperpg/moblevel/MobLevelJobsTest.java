/*
 * The two tests run in a fixed order on one server whose world starts fresh. The first runs while
 * the startup purge of hostile mobs is still active. The second waits for the purge to end, kills
 * a zombie, and checks that the next zombie spawns one level higher. It then finds that level
 * written to the SQLite file by reading the database directly. Entities are looked up by numeric
 * id on the server thread.
 */
package br.com.torsania.truperpg.moblevel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.torsania.truperpg.TestServer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.function.Supplier;
import net.minecraft.server.dedicated.ServerConsole;
import net.minecraft.world.entity.Mob;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

/** Mob levels from a fresh world's start: the one-time purge of hostile mobs, then spawn levels rising with kills. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class MobLevelJobsTest {
    @TempDir
    static Path dir;
    static ServerConsole console;

    @BeforeAll
    static void start() throws Exception {
        console = TestServer.start(dir);
        console.run("join Alex");
    }

    @AfterAll
    static void stop() {
        console.close();
    }

    /**
     * Runs read on the server thread and hands back its result, so world state is never read from
     * the test thread.
     */
    static <T> T onServer(Supplier<T> read) {
        return TestServer.onServer(console, read);
    }

    /**
     * Spawns at y 64 and z 40, with x chosen by the caller so the mobs stand apart, and returns
     * the new entity's id as a string.
     */
    static String spawn(String type, int x) {
        return TestServer.spawn(console, type, x, 64, 40);
    }

    static Mob mob(String id) {
        // Returns null once the entity has been removed from the overworld, whether it was purged
        // or killed.
        return onServer(() -> (Mob) console.getServer().overworld().getEntity(Integer.parseInt(id)));
    }

    @Test
    @Order(1)
    void startupPurgeRemovesHostileMobsOnce() {
        // This test must come first, because it depends on the purge still being active right
        // after the server starts.
        assertTrue(MobLevelStartupPurge.isPurgeActive());
        String zombie = spawn("minecraft:zombie", 40);
        String wolf = spawn("minecraft:wolf", 42);
        // After 45 ticks the hostile zombie is gone while the wolf remains, showing that the purge
        // touches hostile mobs only.
        console.run("tick 45");
        assertEquals(null, mob(zombie));
        assertTrue(mob(wolf) != null);
    }

    @Test
    @Order(2)
    void spawnLevelsRiseWithKillsAndAreFlushedToSqlite() throws Exception {
        // Polls in steps of 10 ticks, for at most 500 ticks, until the purge switches itself off.
        for (int tick = 0; tick < 500 && MobLevelStartupPurge.isPurgeActive(); tick += 10) {
            console.run("tick 10");
        }
        assertFalse(MobLevelStartupPurge.isPurgeActive());
        String first = spawn("minecraft:zombie", 44);
        console.run("tick 1");
        assertEquals(0, MobLevelHandler.resolveLevel(mob(first)));
        // Alex hits the zombie until it is gone, up to 60 times, and the kill raises the zombie
        // type's spawn level.
        for (int hit = 0; hit < 60 && mob(first) != null; hit++) {
            console.run("hit Alex " + first);
        }
        String second = spawn("minecraft:zombie", 46);
        console.run("tick 1");
        Mob leveled = mob(second);
        assertEquals(1, MobLevelHandler.resolveLevel(leveled));
        // 20.0 is a vanilla zombie's base max health, so a higher value shows that the level was
        // applied.
        assertTrue(onServer(leveled::getMaxHealth) > 20.0F, "max health " + onServer(leveled::getMaxHealth));

        Path db;
        try (var files = Files.walk(dir)) {
            // The database file is searched for by name anywhere under the server directory.
            db = files.filter(p -> p.getFileName().toString().equals("trupe_game.db")).findFirst().orElseThrow();
        }
        int stored = -1;
        // The stored level is written some time after the kill, so the test polls for up to 240
        // ticks and opens a fresh connection each time; -1 means no row yet.
        for (int tick = 0; tick < 240 && stored < 1; tick += 10) {
            console.run("tick 10");
            try (Connection conn = DriverManager.getConnection("jdbc:sqlite:" + db);
                 ResultSet rs = conn.createStatement().executeQuery(
                         "SELECT level FROM mob_type_spawn_level WHERE entity_type_id = 'minecraft:zombie'")) {
                stored = rs.next() ? rs.getInt(1) : -1;
            }
        }
        assertEquals(1, stored);
    }
}
