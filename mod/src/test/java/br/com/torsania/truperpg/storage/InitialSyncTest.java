/*
 * Checks that a test server started in a temporary directory copies the site's game data into the
 * world's SQLite file before play begins. It also checks that a server whose site cannot be
 * reached still starts its services and lets players join. The first test edits the classpath
 * seed's rpg config before the server starts. It then reads the config back as JSON, and one
 * player's row, straight from the database. The second test points the API at a loopback port that
 * was opened and closed again, so nothing answers there.
 */
package br.com.torsania.truperpg.storage;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import br.com.torsania.truperpg.SiteTestServer;
import br.com.torsania.truperpg.TestServer;
import br.com.torsania.truperpg.TrupeRpg;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.server.dedicated.ServerConsole;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import trupesite.TrupeSite;

/** The initial sync of the site's game data into the world's SQLite file, at server start. */
class InitialSyncTest {
    /**
     * Key of the seeded player row that both tests look up in the game database.
     */
    private static final String ALEX = "36532b5ec4423dbba24cc7e55d0f979a";

    @Test
    void theInitialSyncFillsRpgConfigAndPlayerRpg(@TempDir Path dir) throws Exception {
        JsonObject seed = TrupeSite.seedFromClasspath();
        // The config is edited before the server starts, so the values read back below show that
        // this edited seed is the one that was synced.
        seed.getAsJsonObject("rpg").getAsJsonObject("config").addProperty("points_per_level", 5);
        seed.getAsJsonObject("rpg").getAsJsonObject("config").addProperty("vida_per_point", 2.5);
        try (SiteTestServer s = SiteTestServer.start(dir, seed, false)) {
            Path db = TrupeServerPaths.gameDatabasePath();
            // The database resolves under the temp directory's world folder, so each test writes
            // its own file.
            assertEquals(dir.resolve("world/trupe/trupe_game.db").toAbsolutePath().normalize(), db);
            JsonObject config = JsonParser.parseString(GameSqliteStore.readRpgConfigJson(db)).getAsJsonObject().getAsJsonObject("config");
            assertEquals(5, config.get("points_per_level").getAsInt());
            assertEquals(2.5, config.get("vida_per_point").getAsDouble());
            JsonObject alex = GameSqliteStore.readPlayerRow(db, ALEX);
            assertNotNull(alex);
            // Level, XP, unspent points and kind come unedited from the seed, so these checks pin
            // the player data the sync copies.
            assertEquals(7, alex.get("level").getAsInt());
            assertEquals(120, alex.get("xp").getAsInt());
            assertEquals(4, alex.get("unspent_points").getAsInt());
            assertEquals("MINING", alex.get("rpg_kind").getAsString());
        }
    }

    @Test
    void withTheSiteDownTheGameplayServicesStartAllTheSame(@TempDir Path dir) throws Exception {
        int closedPort;
        // Binding port 0 lets the OS pick a free loopback port. Closing the socket right away
        // leaves a port that refuses connections.
        try (ServerSocket socket = new ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress())) {
            closedPort = socket.getLocalPort();
        }
        try (ServerConsole console = TestServer.start(dir, "apiUrl = \"http://127.0.0.1:" + closedPort + "\"",
                "apiToken = \"dev-token\"")) {
            // The services may appear some ticks after start. The loop ticks up to 200 times and
            // stops as soon as the sync bridge exists, so the assertion below fails only if it
            // never appears.
            for (int tick = 0; tick < 200 && TrupeRpg.getSyncBridgeService() == null; tick++) {
                console.run("tick 1");
            }
            assertNotNull(TrupeRpg.getSyncBridgeService(), "the services start without the site");
            assertNotNull(TrupeRpg.getMailboxCacheService());
            Path db = TrupeServerPaths.gameDatabasePath();
            // With nothing synced, the database file may not exist at all, so the row is read only
            // when the file is there.
            assertFalse(Files.exists(db) && GameSqliteStore.readPlayerRow(db, ALEX) != null, "nothing was synced");
            // A join after the failed sync shows that the unreachable site does not block players.
            console.run("join Alex", "tick 2");
            assertNotNull(console.getServer().getPlayerList().getPlayerByName("Alex"));
        }
    }
}
