/*
 * Checks the rules an item's evolution tree rests on, using one shared site-backed server. It
 * covers the tool level derived from stored XP and the points it yields, and the failure message
 * each bad unlock or refund gets. It also checks that a failed multi-level run unlocks nothing,
 * how unlocked nodes split between tool bonuses and player attributes, and that a sword refuses a
 * mining node. Actions go as payloads for slot inv:0, and results are read from lines printed for
 * the player after a recorded count.
 */
package br.com.torsania.truperpg.evolution;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.torsania.truperpg.SiteTestServer;
import br.com.torsania.truperpg.network.TrupePayloads;
import br.com.torsania.truperpg.toollevel.ToolLevelStorage;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The rules an item's tree rests on: tool levels from XP, points per level, prerequisites, all-or-nothing runs. */
class EvolutionRulesTest {
    @TempDir
    static Path dir;
    static SiteTestServer s;

    @BeforeAll
    static void start() throws Exception {
        s = SiteTestServer.start(dir);
    }

    @AfterAll
    static void stop() {
        s.close();
    }

    static List<String> results(String name, int skip) {
        return s.since(name, skip).stream().filter(l -> l.startsWith("payload truperpg:evolution_action_result")).toList();
    }

    @Test
    void toolLevelNeedsTheBaseTimesTheLevelSquared() {
        s.joinHolding("Edu", "minecraft:diamond_pickaxe");
        // XP is set directly on the held tool and read back in the same server-thread task, with
        // no ticks in between.
        int[] levels = s.onServer(c -> {
            var tool = s.player("Edu").getMainHandItem();
            ToolLevelStorage.setXp(tool, 899);
            int below = ToolLevelStorage.levelOf(tool);
            // Worked: 899 XP gives level 2 and 900 gives level 3, so reaching level 3 takes 900,
            // which is 100 times 3 squared.
            ToolLevelStorage.setXp(tool, 900);
            return new int[] {below, ToolLevelStorage.levelOf(tool), EvolutionUnlockStorage.unspentPoints(tool)};
        });
        assertEquals(2, levels[0]);
        assertEquals(3, levels[1]);
        // At level 3 the item has 3 unspent points, one per level.
        assertEquals(3, levels[2]);
    }

    @Test
    void unlocksNeedPointsPrerequisitesAndTheWholeRun() {
        s.joinHolding("Fabi", "minecraft:diamond_pickaxe");
        s.console.run("op Fabi");
        int skip = s.console.printed("Fabi").size();
        // Sent before any level is added, so there are no points and the unlock fails.
        s.send("Fabi", new TrupePayloads.EvolutionActionPayload("unlock", "inv:0", "evolution_fortune:1", 1));
        // Level 2 gives two points.
        s.console.run("Fabi: /trupe addnivel 2");
        // Fortune 2 without fortune 1 fails on its prerequisite.
        s.send("Fabi", new TrupePayloads.EvolutionActionPayload("unlock", "inv:0", "evolution_fortune:2", 1));
        // Three levels need three points but only two exist. The run is all or nothing, so not
        // even fortune 1 is unlocked.
        s.send("Fabi", new TrupePayloads.EvolutionActionPayload("unlock", "inv:0", "evolution_fortune:1", 3));
        // Nothing in the fortune branch is unlocked, so the refund fails too.
        s.send("Fabi", new TrupePayloads.EvolutionActionPayload("refund", "inv:0", "evolution_fortune:1", 1));
        List<String> results = results("Fabi", skip);
        assertEquals(4, results.size(), results::toString);
        assertTrue(results.get(0).contains("ok=false, message=Pontos insuficientes. Suba o nivel do item."), results.get(0));
        assertTrue(results.get(1).contains("ok=false, message=Desbloqueie os pre-requisitos primeiro."), results.get(1));
        assertTrue(results.get(2).contains("ok=false, message=Pontos insuficientes para +3 niveis."), results.get(2));
        assertTrue(results.get(3).contains("ok=false, message=Nada para remover neste ramo."), results.get(3));
        // The empty set shows none of the failed steps left a node behind.
        assertEquals(Set.of(), EvolutionUnlockStorage.unlockedNodes(s.held("Fabi")));
    }

    @Test
    void attributeNodesAreNotCountedAgainAsToolBonuses() {
        s.joinHolding("Hugo", "minecraft:diamond_pickaxe");
        s.console.run("op Hugo", "Hugo: /trupe addnivel 6");
        // Level 6 gives six points: three go to fortune 1 to 3 and two to durability 1 to 2.
        s.send("Hugo", new TrupePayloads.EvolutionActionPayload("unlock", "inv:0", "evolution_fortune:1", 3));
        s.send("Hugo", new TrupePayloads.EvolutionActionPayload("unlock", "inv:0", "durability:1", 2));
        var bonuses = s.onServer(c -> ToolLevelStorage.bonusesOf(s.player("Hugo").getMainHandItem(), s.player("Hugo")));
        // Fortune comes from the player's evolution attribute only; the legacy durability branch is a tool bonus.
        assertEquals(0, bonuses.fortune());
        assertEquals(1.0F, bonuses.speedMultiplier());
        // The two durability levels show up as a tool bonus of 2.
        assertEquals(2, bonuses.durability());
        assertEquals(3.0, s.onServer(c -> EvolutionBonusReader.value(s.player("Hugo"), TrupeEvolutionBonusType.FORTUNE)), 1e-6);
    }

    @Test
    void nodesOfOtherKindsAreRefused() {
        s.joinHolding("Gil", "minecraft:diamond_sword");
        s.console.run("op Gil", "Gil: /trupe addnivel 2");
        int skip = s.console.printed("Gil").size();
        s.send("Gil", new TrupePayloads.EvolutionActionPayload("unlock", "inv:0", "evolution_mining_speed:1", 1));
        // A mining speed node on a sword is refused as an invalid attribute.
        assertTrue(results("Gil", skip).get(0).contains("ok=false, message=Atributo invalido."), results("Gil", skip)::toString);
    }
}
