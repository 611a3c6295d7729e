/*
 * Checks the /mv subcommands and the world rules applied when a player changes dimension, on one
 * shared server where Alex is the only operator. Each test creates its own world with a distinct
 * name, because worlds, anchors and positions stay on the server for later tests. where reports a
 * player as "dimension x y z" and is also used by the other world test classes. level looks up a
 * loaded ServerLevel by its key.
 */
package br.com.torsania.truperpg.world;

import static br.com.torsania.truperpg.SiteTestServer.has;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.torsania.truperpg.SiteTestServer;
import java.nio.file.Path;
import java.sql.SQLException;
import java.util.List;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.gamerules.GameRules;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The /mv jobs and the world rules on a dimension change, on one server: Alex is an operator, Bob and Cid are not. */
class WorldJobsTest {
    @TempDir
    static Path dir;
    static SiteTestServer t;

    @BeforeAll
    static void start() throws Exception {
        t = SiteTestServer.start(dir);
        t.console.run("join Alex", "join Bob", "join Cid", "op Alex", "tick 2");
    }

    @AfterAll
    static void stop() {
        t.close();
    }

    /**
     * Uses this class's server. The overload below takes any SiteTestServer so other test classes
     * can reuse it.
     */
    static String where(String name) {
        return where(t, name);
    }

    static String where(SiteTestServer t, String name) {
        return t.onServer(c -> {
            ServerPlayer p = t.player(name);
            // Coordinates are rounded with Math.round, so 12.5 gives 13 and -7.5 gives -7.
            return WorldRegistryService.dimensionKey(p.level()) + " " + Math.round(p.getX()) + " " + Math.round(p.getY()) + " " + Math.round(p.getZ());
        });
    }

    static ServerLevel level(String key) {
        // MinecraftServer.getLevel returns null for a key with no loaded level, which
        // assertNotNull relies on below.
        return t.onServer(c -> c.getServer().getLevel(ResourceKey.create(Registries.DIMENSION, Identifier.parse(key))));
    }

    @Test
    void listShowsTheWorldsToAnOperatorAndIsRefusedToOthers() {
        t.run("Alex", "Alex: /mv create lista flat");
        List<String> alex = t.run("Alex", "Alex: /mv list");
        assertTrue(has(alex, "chat: Mundos ("), alex::toString);
        // A list line shows the world name in green, then its key in grey brackets.
        assertTrue(has(alex, "§alista §7[truperpg:lista]"), alex::toString);
        // A non-operator sees the vanilla "Unknown command", not a permission message.
        assertTrue(has(t.run("Bob", "Bob: /mv list"), "Unknown command"));
    }

    @Test
    void infoPrintsTheWorldsProperties() {
        t.run("Alex", "Alex: /mv create infos flat", "Alex: /mv modify infos flight true");
        List<String> info = t.run("Alex", "Alex: /mv info infos");
        // The header gives the name and then the key.
        assertTrue(has(info, "=== infos §7(truperpg:infos)"), info::toString);
        assertTrue(has(info, "Flight: §ftrue"), info::toString);
    }

    @Test
    void tpGoesToAWorldAnAnchorAPlayerAndCoordinates() {
        t.run("Alex", "Alex: /mv create tpw flat");
        // A bare world name sends Alex to its spawn, so only the world is checked.
        t.run("Alex", "Alex: /mv tp tpw");
        assertTrue(where("Alex").startsWith("truperpg:tpw "));
        t.run("Alex", "Alex: /mv tp \"tpw:12,5,-7\"");
        assertEquals("truperpg:tpw 12 5 -7", where("Alex"));
        t.run("Alex", "Alex: /mv anchors set tpmark");
        // Cid stands at 40, 3, 40; tp to pl:Cid puts Alex at the same dimension and position.
        t.moveTo("Cid", 40, 3, 40);
        t.run("Alex", "Alex: /mv tp \"pl:Cid\"");
        assertEquals(where("Cid"), where("Alex"));
        assertTrue(where("Alex").endsWith(" 40 3 40"));
        // The anchor set at 358 brings Alex back to 12, 5, -7.
        t.run("Alex", "Alex: /mv tp \"a:tpmark\"");
        assertEquals("truperpg:tpw 12 5 -7", where("Alex"));
        // Another player: the op sends Cid.
        t.run("Cid", "Alex: /mv tp tpw Cid");
        assertTrue(where("Cid").startsWith("truperpg:tpw "));
    }

    @Test
    void spawnAndSetspawnUseTheSavedSpawn() {
        t.run("Alex", "Alex: /mv create spw flat", "Alex: /mv tp \"spw:9,4,9\"");
        List<String> set = t.run("Alex", "Alex: /mv setspawn");
        // The reply shows the saved spawn with one decimal, taken from Alex's position.
        assertTrue(has(set, "Spawn de spw definido em 9.0, 4.0, 9.0."), set::toString);
        // The spawn is written to the level's own respawn data as well.
        assertEquals(9, level("truperpg:spw").getRespawnData().pos().getX());
        // Moves Alex off the spawn first, so /mv spawn has to move him back.
        t.run("Alex", "Alex: /mv tp \"spw:1,1,1\"", "Alex: /mv spawn");
        assertEquals("truperpg:spw 9 4 9", where("Alex"));
    }

    @Test
    void modifySetsAPropertyAndRefusesAnUnknownOne() {
        t.run("Alex", "Alex: /mv create modw flat");
        // The reply names the world by its new alias.
        assertTrue(has(t.run("Alex", "Alex: /mv modify modw alias Lobby"), "Lobby: alias = Lobby"));
        // The lower-case lookup finds the alias Lobby.
        assertTrue(WorldRegistryService.get().findWorld("lobby").isPresent());
        assertTrue(has(t.run("Alex", "Alex: /mv modify modw bogus 1"), "Propriedade desconhecida: bogus"));
        assertTrue(has(t.run("Bob", "Bob: /mv modify modw pvp false"), "Unknown command"));
    }

    @Test
    void anchorsWithAMixedCaseIdAreSetListedUsedAndDeleted() throws SQLException {
        t.run("Alex", "Alex: /mv create anw flat", "Alex: /mv tp \"anw:3,2,1\"", "Alex: /mv anchors set MyHome");
        // The mixed-case id MyHome is stored and listed lower-cased, with its world and position.
        assertTrue(has(t.run("Alex", "Alex: /mv anchors list"), "§amyhome §7-> truperpg:anw @ 3.0, 2.0, 1.0"));
        // Leaves 3, 2, 1 first so that reaching it again proves the anchor tp worked.
        t.run("Alex", "Alex: /mv tp anw", "Alex: /mv anchors tp MyHome");
        assertEquals("truperpg:anw 3 2 1", where("Alex"));
        t.run("Alex", "Alex: /mv anchors delete MyHome");
        assertFalse(has(t.run("Alex", "Alex: /mv anchors list"), "myhome"));
        // Checks the SQLite store itself, not just the list output.
        assertFalse(WorldSqliteStore.loadAnchors().containsKey("myhome"), "the row stays in mv_anchors");
    }

    @Test
    void createImportAndRemoveAWorld() {
        assertTrue(has(t.run("Alex", "Alex: /mv create made void"), "Mundo made criado."));
        assertNotNull(level("truperpg:made"));
        // Removal drops the world from the registry's list.
        assertTrue(has(t.run("Alex", "Alex: /mv remove made"), "Mundo made removido."));
        assertFalse(has(t.run("Alex", "Alex: /mv list"), "[truperpg:made]"));
        // Import takes the full key and registers the world again, and its level is loaded
        // afterwards.
        assertTrue(has(t.run("Alex", "Alex: /mv import truperpg:made"), "Mundo truperpg:made importado."));
        assertTrue(has(t.run("Alex", "Alex: /mv list"), "[truperpg:made]"));
        assertNotNull(level("truperpg:made"));
        // nether is refused as a world type.
        assertTrue(has(t.run("Alex", "Alex: /mv create bad nether"), "Tipo invalido: nether"));
    }

    @Test
    void whoListsThePlayersOfAWorld() {
        t.run("Alex", "Alex: /mv create whow flat", "Alex: /mv tp whow Bob");
        List<String> who = t.run("Alex", "Alex: /mv who whow");
        // The header gives the world and its player count, 1, then a line for each player.
        assertTrue(has(who, "§6whow §7(1):") && has(who, "§f- Bob"), who::toString);
    }

    @Test
    void gamemodeSetsTheWorldsModeForPlayersWhoCannotManageWorldsAndRefusesAnUnknownOne() {
        t.run("Alex", "Alex: /mv create gmw flat", "Alex: /mv tp gmw", "Alex: /mv tp gmw Cid");
        // No world is named, so the mode applies to gmw, where Alex stands.
        assertTrue(has(t.run("Alex", "Alex: /mv gamemode creative"), "gmw: gamemode = creative"));
        assertTrue(has(t.run("Alex", "Alex: /mv gamemode banana"), "Valor invalido: banana"));
        // Cid, who cannot manage worlds, gets the world's mode; Alex, an operator, keeps survival.
        assertEquals(GameType.CREATIVE, t.onServer(c -> t.player("Cid").gameMode()));
        assertEquals(GameType.SURVIVAL, t.onServer(c -> t.player("Alex").gameMode()));
        // Sets the mode back to survival.
        t.run("Alex", "Alex: /mv gamemode survival");
    }

    @Test
    void gameruleSetsTheRuleAndRefusesABadValue() {
        t.run("Alex", "Alex: /mv create grw flat", "Alex: /mv tp grw");
        // Applies to Alex's current world, grw, as the reply shows.
        assertTrue(has(t.run("Alex", "Alex: /mv gamerule keep_inventory true"), "Regra keep_inventory = true em truperpg:grw."));
        assertTrue(level("truperpg:grw").getGameRules().get(GameRules.KEEP_INVENTORY));
        assertTrue(has(t.run("Alex", "Alex: /mv gamerule keep_inventory perhaps"), "Valor invalido: perhaps"));
        assertTrue(has(t.run("Alex", "Alex: /mv gamerule no_such_rule 1"), "Regra invalida: no_such_rule"));
    }

    @Test
    void debugMobsTogglesTheSpawnDiagnostics() {
        // The diagnostics flag is global, so the test works from its current value and toggles
        // twice to leave it as it found it.
        boolean before = MobSpawnDiagnostics.isEnabled();
        t.run("Alex", "Alex: /mv debug mobs");
        assertEquals(!before, MobSpawnDiagnostics.isEnabled());
        assertTrue(has(t.run("Alex", "Alex: /mv debug mobs status"), "--- Mob Debug Status ---"));
        t.run("Alex", "Alex: /mv debug mobs");
        assertEquals(before, MobSpawnDiagnostics.isEnabled());
    }

    @Test
    void aWorldWithFlightLetsPlayersFlyOnArrival() {
        t.run("Alex", "Alex: /mv create flyw flat", "Alex: /mv modify flyw flight true");
        t.run("Alex", "Alex: /mv tp flyw Cid");
        // Arriving in a world with flight grants mayfly.
        assertTrue(t.<Boolean>onServer(c -> t.player("Cid").getAbilities().mayfly));
        t.run("Alex", "Alex: /mv create walkw flat", "Alex: /mv tp walkw Cid");
        // Moving to a world without flight takes mayfly away again.
        assertFalse(t.<Boolean>onServer(c -> t.player("Cid").getAbilities().mayfly));
    }
}
