/*
 * Runs the warp feature end to end on one SiteTestServer started from the classpath seed. Players
 * issue /warps, /warp and /warpadmin as chat lines through t.run, and the tests check the returned
 * output lines, positions read on the server thread, the client screen and the WarpService
 * catalog. The server, its temp directory and the players are static and shared by every test, so
 * positions and any entries added to warps.json carry from one test to the next. addToWarpsJson
 * changes the data file on disk and then reloads it, as an admin editing the file would.
 */
package br.com.torsania.truperpg.warps;

import static br.com.torsania.truperpg.SiteTestServer.has;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.torsania.truperpg.SiteTestServer;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import trupesite.TrupeSite;

/**
 * The warp jobs on one server with the local client (Dev, an operator) and Bob and Cid, who are not. The overworld is
 * registered as a world (/mv setspawn) so the default warps' e:overworld destinations resolve.
 */
class WarpJobsTest {
    @TempDir
    static Path dir;
    static SiteTestServer t;

    @BeforeAll
    static void start() throws Exception {
        t = SiteTestServer.start(dir, TrupeSite.seedFromClasspath(), true);
        // Dev needs op for /warpadmin; Bob, who is not an operator, gets "Unknown command" for it
        // below. Dev's /mv setspawn registers the overworld so e:overworld destinations resolve.
        t.console.run("join Bob", "join Cid", "op Dev", "Dev: /mv setspawn", "tick 2");
    }

    @AfterAll
    static void stop() {
        t.close();
    }

    /**
     * Gives "x y z" with each coordinate rounded by Math.round, so -17606.7 becomes -17607. Unlike
     * WorldJobsTest.where it leaves out the world, and it reads the player on the server thread
     * through onServer.
     */
    static String where(String name) {
        return t.onServer(c -> Math.round(t.player(name).getX()) + " " + Math.round(t.player(name).getY()) + " "
                + Math.round(t.player(name).getZ()));
    }

    /** Adds entries to warps.json, as an admin edits it, then /warpadmin reload. */
    static void addToWarpsJson(String... entries) throws Exception {
        // The test expects the server to have written this file at start-up. Its root is an object
        // holding a "warps" array.
        Path file = dir.resolve("world/trupe/warps.json");
        JsonObject root = JsonParser.parseString(Files.readString(file, StandardCharsets.UTF_8)).getAsJsonObject();
        for (String entry : entries) {
            // Each entry is parsed as its own JSON value and appended; nothing here checks for an
            // id or slot that is already used.
            root.getAsJsonArray("warps").add(JsonParser.parseString(entry));
        }
        // Writes compact JSON back over the whole file, since only the content matters to the
        // reload.
        Files.writeString(file, root.toString(), StandardCharsets.UTF_8);
        // Runs as Dev because only an operator may use /warpadmin.
        t.run("Dev", "Dev: /warpadmin reload");
    }

    @Test
    void warpsOpensTheWarpsMenu() {
        List<String> bob = t.run("Bob", "Bob: /warps");
        // The supplier builds the message only when the assertion fails, so Bob's full output is
        // shown then.
        assertTrue(has(bob, "menu truperpg:warps \"Warps\""), bob::toString);
        t.onServer(() -> {
            // Closes the menu on the server so Bob does not carry an open container into later
            // tests.
            t.player("Bob").closeContainer();
        });
    }

    @Test
    void warpTeleportsToTheWarpsDestination() {
        t.run("Bob", "Bob: /warp loja");
        // The expected coordinates are loja's destination in the seeded warps, rounded by where.
        assertEquals("-17607 -45 -235381", where("Bob"));
        assertTrue(has(t.run("Bob", "Bob: /warp nowhere"), "Warp nao encontrada: nowhere"));
    }

    @Test
    void warpadminListsReloadsAndSetsWarps() {
        // A list line reads "id (slot N): name -> destination".
        assertTrue(has(t.run("Dev", "Dev: /warpadmin list"), "pets (slot 26): Warp Pets -> e:overworld:"));
        assertTrue(has(t.run("Dev", "Dev: /warpadmin set pets name Bichos"), "Warp pets atualizada: name"));
        assertTrue(has(t.run("Dev", "Dev: /warpadmin set pets icon minecraft:bone"), "Warp pets atualizada: icon"));
        assertTrue(has(t.run("Dev", "Dev: /warpadmin reload"), "Warps recarregadas."));
        // The name set at 76 still shows after the reload at 78.
        assertTrue(has(t.run("Dev", "Dev: /warpadmin list"), "pets (slot 26): Bichos ->"));
        // Checks the live catalog as well as the chat reply, so the icon change reached
        // WarpService.
        assertEquals("minecraft:bone", WarpService.get().catalog().byId("pets").orElseThrow().icon());
        assertTrue(has(t.run("Bob", "Bob: /warpadmin list"), "Unknown command"));
    }

    @Test
    void theMenusYKeyOpensItAndAClickOnASlotTeleports() {
        // Presses the warps key binding on the local client, which is Dev, then lets two ticks
        // pass so the screen can open.
        t.console.run("key key.truperpg.warps", "tick 2");
        assertTrue(has(t.run("client", "screen"), "screen br.com.torsania.truperpg.warps.client.WarpsScreen"));
        // Slot 9 (clans): the panel is centred on the 427x240 scaled window, slot 9 at (8, 36) in it; its icon shows the
        // warp's name when hovered.
        assertTrue(has(t.run("client", "move 141 53", "screen"), "text: Warp Clans"));
        // Clicks the same point that showed "Warp Clans" when hovered.
        t.console.run("click 141 53", "tick 2");
        // Dev now stands at the clans warp's destination.
        assertEquals("-17235 -41 -235375", where("Dev"));
        // The server-side WarpsMenu is closed as well as the client screen checked on the next
        // line.
        assertTrue(t.<Boolean>onServer(c -> !(t.player("Dev").containerMenu instanceof WarpsMenu)));
        assertTrue(has(t.run("client", "screen"), "screen none (hud)"));
    }

    @Test
    void aWarpWithAPermissionIsRefusedToAPlayerWhoCannotManageWorlds() throws Exception {
        // Slot 20 and id vip are new to the seed. The destination is in the overworld, which the
        // set-up registered.
        addToWarpsJson("{\"id\":\"vip\",\"slot\":20,\"name\":\"VIP\",\"destination\":\"e:overworld:1,2,3\",\"permission\":\"truperpg.vip\"}");
        List<String> cid = t.run("Cid", "Cid: /warp vip");
        // Cid is not an operator, so the permission check refuses the warp.
        assertTrue(has(cid, "Voce nao tem permissao para usar esta warp."), cid::toString);
        // Gus joins now and has not warped yet, so the cooldown tested below cannot refuse this
        // warp.
        t.console.run("join Gus", "op Gus", "tick 2");
        t.run("Gus", "Gus: /warp vip");
        // 1, 2 and 3 come straight from the entry's e:overworld:1,2,3 destination.
        assertEquals("1 2 3", where("Gus"));
    }

    @Test
    void aSecondWarpWithinTheCooldownIsRefused() {
        // This first warp starts Cid's cooldown.
        t.run("Cid", "Cid: /warp banco");
        List<String> cid = t.run("Cid", "Cid: /warp clans");
        // The refusal message starts with "Aguarde ", followed by the remaining wait.
        assertTrue(has(cid, "Aguarde "), cid::toString);
        // Cid is still at the banco destination, so the refused warp did not move him.
        assertEquals("-17442 -39 -235347", where("Cid"));
    }

    @Test
    void aWarpWithACommandRunsItAsThePlayer() throws Exception {
        // Eli is a fresh player with no cooldown from earlier warps.
        t.console.run("join Eli", "tick 2");
        // The entry has a command and no destination.
        addToWarpsJson("{\"id\":\"vote\",\"slot\":21,\"name\":\"Votar\",\"command\":\"votar\"}");
        List<String> eli = t.run("Eli", "Eli: /warp vote");
        // The votar command shows in Eli's own output, so it ran as Eli.
        assertTrue(has(eli, "/votar>"), eli::toString);
    }
}
