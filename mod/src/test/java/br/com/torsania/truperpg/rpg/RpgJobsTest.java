/*
 * Exercises the RPG screen end to end on one shared server. Each test sends a command or an RPG
 * action as a player, waits for the payload lines the server sends to that player, and parses
 * their JSON. The printed-line count taken before each request is passed to await as skip, so only
 * later output is searched. Profiles come either from a refresh answer, retried until the site
 * link is cached, or straight from the local store on the server thread.
 */
package br.com.torsania.truperpg.rpg;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.torsania.truperpg.SiteTestServer;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.nio.file.Path;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The RPG screen's command and actions, the admin level commands and RPG XP, from the start with the site up. */
class RpgJobsTest {
    @TempDir
    static Path dir;
    static SiteTestServer s;

    @BeforeAll
    static void start() throws Exception {
        s = SiteTestServer.start(dir);
        // Only the second player is an operator, and every admin level command here is run as that
        // player.
        s.console.run("join Alex", "join Steve", "op Steve", "join Zed", "join Yan", "tick 2");
    }

    @AfterAll
    static void stop() {
        s.close();
    }

    /** The JSON a payload line carries after its first field name (json= or profileJson=). */
    static JsonObject json(String line, String field) {
        // Takes the text from just after field= up to the line's last character, which is dropped
        // as the closing brace; for {ok=true, profileJson={"a":1}} this gives {"a":1}. The field
        // must therefore be the last one on the line.
        String text = line.substring(line.indexOf(field + "=") + field.length() + 1, line.length() - 1);
        return JsonParser.parseString(text).getAsJsonObject();
    }

    /** The profile a refresh answers; until the player's site link is cached a refresh answers unlinked, so it asks again. */
    static JsonObject profile(String name) {
        // Up to 20 tries with 5 ticks between them, so the wait is bounded at about 100 ticks
        // before the AssertionError.
        for (int attempt = 0; attempt < 20; attempt++) {
            // Counting the printed lines first makes await skip answers left over from earlier
            // requests.
            int skip = s.console.printed(name).size();
            s.rpg(name, "refresh", "", 0);
            String result = s.await(name, skip, l -> l.startsWith("payload truperpg:rpg_action_result"));
            // An unlinked answer lacks the player object, so its presence marks the linked
            // profile.
            if (result.contains("\"player\":{")) {
                return json(result, "profileJson").getAsJsonObject("player");
            }
            s.console.run("tick 5");
        }
        throw new AssertionError("No linked profile for " + name);
    }

    /** The player's profile as the local store holds it. */
    static JsonObject stored(String name) {
        return s.onServer(c -> {
            try {
                // The profile is read straight from the local store on the server thread, so no
                // refresh is involved; the checked SQLException is rethrown unchecked so it fits
                // the lambda.
                return PlayerRpgLocalStore.successProfile(s.player(name).getUUID(), false).getAsJsonObject("player");
            } catch (java.sql.SQLException e) {
                throw new IllegalStateException(e);
            }
        });
    }

    @Test
    void rpgCommandOpensTheLinkedProfile() {
        int skip = s.console.printed("Alex").size();
        s.console.run("Alex: /trupe rpg");
        // The open payload carries the link status, the site username and the profile's unspent
        // points.
        JsonObject open = json(s.await("Alex", skip, l -> l.startsWith("payload truperpg:open_rpg")), "json");
        assertTrue(open.get("linked").getAsBoolean());
        assertEquals("alexsite", open.get("site_username").getAsString());
        assertEquals(4, open.getAsJsonObject("player").get("unspent_points").getAsInt());
    }

    @Test
    void refreshAnswersTheStoredProfile() {
        JsonObject player = profile("Alex");
        assertEquals(1, player.getAsJsonObject("stats").getAsJsonObject("resistencia").get("points").getAsInt());
    }

    @Test
    void rankingListsThePlayers() {
        int skip = s.console.printed("Alex").size();
        s.rpg("Alex", "ranking", "", 0);
        String ranking = s.await("Alex", skip, l -> l.startsWith("payload truperpg:rpg_ranking"));
        assertTrue(ranking.contains("\"name\":\"Alex\""), ranking);
    }

    @Test
    void treeActionsSpendAndRefundPoints() {
        int skip = s.console.printed("Steve").size();
        // Three RPG levels first give the operator points to spend on the tree.
        s.console.run("Steve: /trupe addnivel rpg 3", "tick 2");
        s.await("Steve", skip, l -> l.contains("RPG nivel"));
        s.rpg("Steve", "select_kind", "COMBAT", 0);
        // The last argument is a tier count: the unlock of tier 2 with 2 takes tiers 2 and 3, and
        // the refund of tier 3 with 1 gives back only tier 3, which leaves tiers 1 and 2.
        s.rpg("Steve", "unlock", "evolution_melee_damage:1", 1);
        s.rpg("Steve", "unlock", "evolution_melee_damage:2", 2);
        s.rpg("Steve", "refund", "evolution_melee_damage:3", 1);
        // Collects every action result since skip, in order, one for each action.
        var results = s.since("Steve", skip).stream().filter(l -> l.startsWith("payload truperpg:rpg_action_result")).toList();
        assertEquals(4, results.size(), results::toString);
        assertTrue(results.get(0).contains("message=Especializacao escolhida."), results.get(0));
        assertTrue(results.get(1).contains("message=Atributo desbloqueado."), results.get(1));
        // The second unlock is checked only for success, not for its message.
        assertTrue(results.get(2).startsWith("payload truperpg:rpg_action_result {ok=true"), results.get(2));
        assertTrue(results.get(3).contains("message=Atributo removido."), results.get(3));
        JsonObject evolution = json(results.get(3), "profileJson").getAsJsonObject("player").getAsJsonObject("evolution");
        assertEquals("COMBAT", evolution.get("kind").getAsString());
        java.util.Set<String> unlocked = new java.util.HashSet<>();
        evolution.getAsJsonArray("unlocked").forEach(node -> unlocked.add(node.getAsString()));
        assertEquals(java.util.Set.of("evolution_melee_damage:1", "evolution_melee_damage:2"), unlocked);
    }

    @Test
    void resetEvolutionIsChargedOnTheSite() {
        int skip = s.console.printed("Steve").size();
        // One level gives a point to unlock a node before the reset.
        s.console.run("Steve: /trupe addnivel rpg 1", "tick 2");
        s.await("Steve", skip, l -> l.contains("RPG nivel"));
        s.rpg("Steve", "select_kind", "COMBAT", 0);
        s.rpg("Steve", "unlock", "evolution_crit_chance:1", 1);
        // skip is taken again so await returns the reset's answer and not one from the select or
        // the unlock.
        skip = s.console.printed("Steve").size();
        s.rpg("Steve", "reset_evolution", "", 0);
        String result = s.await("Steve", skip, l -> l.startsWith("payload truperpg:rpg_action_result"));
        // The message is matched up to the minus sign; the charged amount after it is not checked.
        assertTrue(result.contains("ok=true, message=Especializacao resetada (-"), result);
        assertEquals("[]", json(result, "profileJson").getAsJsonObject("player").getAsJsonObject("evolution").get("unlocked").toString());
    }

    @Test
    void classPowerIsBoughtOnTheSite() {
        // Race and line are chosen first, and only the purchase's answer is awaited.
        s.rpg("Steve", "select_race", "magos", 0);
        s.rpg("Steve", "select_line", "magos-necromancia", 0);
        int skip = s.console.printed("Steve").size();
        s.rpg("Steve", "purchase_class_power", "intangivel", 0);
        String result = s.await("Steve", skip, l -> l.startsWith("payload truperpg:rpg_action_result"));
        assertTrue(result.contains("ok=true, message=Intangivel adquirido (-"), result);
    }

    @Test
    void addnivelRpgGrantsLevelsAndPoints() {
        int skip = s.console.printed("Zed").size();
        // The operator grants levels to another player by name, and that player gets the toast.
        s.console.run("Steve: /trupe addnivel rpg Zed 3");
        assertEquals("payload truperpg:notify_toast {message=Admin adicionou +3 niveis RPG (nivel 4).}",
                s.await("Zed", skip, l -> l.contains("niveis RPG")));
        JsonObject player = stored("Zed");
        // From level 1, three levels reach level 4 with 1600 xp and 9 unspent points, three for
        // each level gained.
        assertEquals(4, player.get("level").getAsInt());
        assertEquals(1600, player.get("xp").getAsLong());
        assertEquals(9, player.get("unspent_points").getAsInt());
    }

    @Test
    void aBulkUnlockReachesTheSiteWhole() {
        s.rpg("Alex", "select_kind", "MINING", 0);
        s.rpg("Alex", "unlock", "evolution_fortune:1", 3);
        String uuid = s.player("Alex").getUUID().toString();
        // Reads the player's evolution_nodes from the site's rpg_players row afresh on each call,
        // so the poll below sees new requests.
        java.util.function.Supplier<String> site = () -> s.rows("rpg_players").stream()
                .filter(row -> row.get("minecraft_uuid").getAsString().equals(uuid)).findFirst().orElseThrow().get("evolution_nodes").getAsString();
        // The three tiers go to the site in requests of their own, in any order.
        s.until(100, () -> java.util.stream.IntStream.of(1, 2, 3).allMatch(t -> site.get().contains("\"evolution_fortune:" + t + "\"")),
                "the site records tiers 1 to 3");
    }

    @Test
    void resetrpgPutsThePlayerBackAtLevelOne() throws Exception {
        // Two levels take this player to level 3 before the reset.
        s.console.run("Steve: /trupe addnivel rpg Yan 2");
        // A skip of 0 searches all of this player's output for the level 3 toast.
        s.await("Yan", 0, l -> l.contains("niveis RPG (nivel 3)"));
        int skip = s.console.printed("Yan").size();
        s.console.run("Steve: /trupe resetrpg Yan");
        s.await("Yan", skip, l -> l.contains("Seu RPG foi resetado por um admin."));
        JsonObject player = stored("Yan");
        // After the reset the store holds level 1 with no unspent points.
        assertEquals(1, player.get("level").getAsInt());
        assertEquals(0, player.get("unspent_points").getAsInt());
    }

    @Test
    void killingAMobGivesRpgXp() {
        // The baseline comes from a refresh, so the expected xp is relative to whatever earlier
        // tests gave this player.
        long before = profile("Alex").get("xp").getAsLong();
        // A wolf: the fresh world's startup purge would take a hostile mob away.
        s.spawnAndKill("Alex", "minecraft:wolf", 4, 4);
        int skip = s.console.printed("Alex").size();
        // The comma after the number stops a prefix match: with before at 0 the check wants xp 10
        // followed by a comma, so 100 or 105 would not match.
        String sync = s.await("Alex", skip, l -> l.startsWith("payload truperpg:rpg_profile_sync") && l.contains("\"xp\":" + (before + 10) + ","));
        assertTrue(sync.contains("\"xp\":" + (before + 10)), sync);
    }

    @Test
    void breakingABlockGivesRpgXp() {
        long before = profile("Alex").get("xp").getAsLong();
        // Flag 3 is the update-all flag; the dirt is placed directly so the break below has a
        // block to remove.
        s.onServer(c -> c.getServer().overworld().setBlock(new net.minecraft.core.BlockPos(6, 64, 6),
                net.minecraft.world.level.block.Blocks.DIRT.defaultBlockState(), 3));
        int skip = s.console.printed("Alex").size();
        s.console.run("break Alex 6 64 6");
        // Breaking the dirt must add exactly 2 xp, matched with a trailing comma as above.
        String sync = s.await("Alex", skip, l -> l.startsWith("payload truperpg:rpg_profile_sync") && l.contains("\"xp\":" + (before + 2) + ","));
        assertTrue(sync.contains("\"xp\":" + (before + 2)), sync);
    }
}
