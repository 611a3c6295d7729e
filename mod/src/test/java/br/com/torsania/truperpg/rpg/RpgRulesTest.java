/*
 * Checks the rules the RPG jobs rest on: the level and point thresholds through the local store,
 * refusals for unlinked players and non-operators, and the tree's prerequisite and point checks.
 * No player here is made an operator, and store reads and writes run on the server thread.
 */
package br.com.torsania.truperpg.rpg;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.torsania.truperpg.SiteTestServer;
import com.google.gson.JsonObject;
import java.nio.file.Path;
import java.util.List;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The rules the RPG jobs rest on: levels from XP, who may act and level, and the tree's unlock rules. */
class RpgRulesTest {
    @TempDir
    static Path dir;
    static SiteTestServer s;

    @BeforeAll
    static void start() throws Exception {
        s = SiteTestServer.start(dir);
        s.console.run("join Alex", "join Nina", "join Zed");
    }

    @AfterAll
    static void stop() {
        s.close();
    }

    /**
     * Adds xp through the local store and returns the resulting player object; the xp adds to what
     * the player already has, so successive calls build up.
     */
    static JsonObject grantXp(String name, int xp) {
        return s.onServer(c -> {
            try {
                PlayerRpgLocalStore.grantXp(s.player(name).getUUID(), xp);
                return PlayerRpgLocalStore.successProfile(s.player(name).getUUID(), false).getAsJsonObject("player");
            } catch (java.sql.SQLException e) {
                throw new IllegalStateException(e);
            }
        });
    }

    static List<String> results(String name, int skip) {
        // Only the action result payloads printed after skip, in the order they came.
        return s.since(name, skip).stream().filter(l -> l.startsWith("payload truperpg:rpg_action_result")).toList();
    }

    @Test
    void levelTwoNeedsFourTimesTheBaseXpAndGivesItsPoints() {
        // 399 xp stays at level 1 with no points; one more makes 400, which is level 2 with 3
        // points.
        JsonObject below = grantXp("Nina", 399);
        assertEquals(1, below.get("level").getAsInt());
        assertEquals(0, below.get("unspent_points").getAsInt());
        JsonObject reached = grantXp("Nina", 1);
        assertEquals(2, reached.get("level").getAsInt());
        assertEquals(3, reached.get("unspent_points").getAsInt());
    }

    @Test
    void unlinkedPlayersAreRefusedTreeActions() {
        int skip = s.console.printed("Zed").size();
        s.rpg("Zed", "select_kind", "MINING", 0);
        // An unlinked player gets a refusal with an empty profileJson, and it is the only result.
        assertEquals(List.of("payload truperpg:rpg_action_result {ok=false, message=Conta nao vinculada., profileJson=}"), results("Zed", skip));
    }

    @Test
    void nonOpsCannotGrantLevels() {
        // Without operator status the grant is refused, and neither form of level message appears.
        List<String> lines = s.run("Alex", "Alex: /trupe addnivel rpg 50", "tick 2");
        assertTrue(lines.stream().anyMatch(l -> l.contains("Sem permissao")), lines::toString);
        assertTrue(lines.stream().noneMatch(l -> l.contains("niveis RPG") || l.contains("RPG nivel")));
    }

    @Test
    void treeUnlocksNeedPrerequisitesAndEnoughPointsForTheWholeRun() {
        // Alex: MINING, 4 unspent points, nothing unlocked.
        int skip = s.console.printed("Alex").size();
        // Tier 2 before tier 1 fails on prerequisites. Five tiers from tier 1 need more than the 4
        // points held, so the whole run is refused, and the refund of tier 1 then fails as well
        // because nothing got unlocked.
        s.rpg("Alex", "unlock", "evolution_fortune:2", 1);
        s.rpg("Alex", "unlock", "evolution_fortune:1", 5);
        s.rpg("Alex", "refund", "evolution_fortune:1", 1);
        List<String> results = results("Alex", skip);
        assertEquals(3, results.size(), results::toString);
        assertTrue(results.get(0).contains("ok=false, message=Desbloqueie os pre-requisitos primeiro."), results.get(0));
        assertTrue(results.get(1).contains("ok=false, message=Pontos insuficientes para +5 niveis."), results.get(1));
        assertTrue(results.get(2).startsWith("payload truperpg:rpg_action_result {ok=false"), results.get(2));
    }
}
