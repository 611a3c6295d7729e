/*
 * Runs an item's evolution tree end to end on one server started with the classpath seed and a
 * client. Each test joins its own player holding a diamond tool, raises the item's level with an
 * op command, and sends evolution actions as payloads for slot inv:0. It then reads one of three
 * things: the result payloads printed for that player, the item's stored unlocks and points, or
 * the dig speed, ore drops and damage the unlocked nodes give. Output is read only after a
 * recorded skip count, so lines from earlier tests are not matched.
 */
package br.com.torsania.truperpg.evolution;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.torsania.truperpg.SiteTestServer;
import br.com.torsania.truperpg.network.TrupePayloads;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import trupesite.TrupeSite;

/**
 * An item's evolution tree from the start: the screen's actions and the bonuses its nodes give in mining and combat
 * (--client: Dev's client plays beside the console's players).
 */
class EvolutionJobsTest {
    @TempDir
    static Path dir;
    static SiteTestServer s;

    @BeforeAll
    static void start() throws Exception {
        // The true argument starts the client, which the client-side dig speed test reads through
        // Dev.
        s = SiteTestServer.start(dir, TrupeSite.seedFromClasspath(), true);
    }

    @AfterAll
    static void stop() {
        s.close();
    }

    static void evolve(String name, String action, String nodeId, int amount) {
        // Every action names slot "inv:0". The amount is how many levels of the node's branch are
        // covered: unlocking fortune 1 with 3 unlocks fortune 1 to 3.
        s.send(name, new TrupePayloads.EvolutionActionPayload(action, "inv:0", nodeId, amount));
    }

    static List<String> results(String name, int skip) {
        return s.since(name, skip).stream().filter(l -> l.startsWith("payload truperpg:evolution_action_result")).toList();
    }

    @Test
    void openUnlockAndRefundOnAHeldPickaxe() {
        s.joinHolding("Ana", "minecraft:diamond_pickaxe");
        // Level 5 gives the item five points to spend, and the open payload below shows level 5.
        s.console.run("op Ana", "Ana: /trupe addnivel 5");
        int skip = s.console.printed("Ana").size();
        evolve("Ana", "open", "", 0);
        // Waits for an open payload printed after skip, so lines from before the action are not
        // matched.
        String open = s.await("Ana", skip, l -> l.startsWith("payload truperpg:open_evolution"));
        assertTrue(open.contains("\"item_id\":\"minecraft:diamond_pickaxe\",\"name\":\"Diamond Pickaxe\",\"kind\":\"MINING\",\"level\":5"), open);
        skip = s.console.printed("Ana").size();
        evolve("Ana", "unlock", "evolution_mining_speed:1", 1);
        // Worked points: 5, minus 1 for mining speed, minus 3 for fortune 1 to 3, leaves 1. The
        // refund returns 1, so 2 remain, as checked at the end.
        evolve("Ana", "unlock", "evolution_fortune:1", 3);
        evolve("Ana", "refund", "evolution_mining_speed:1", 1);
        List<String> results = results("Ana", skip);
        assertEquals(3, results.size(), results::toString);
        assertTrue(results.get(0).startsWith("payload truperpg:evolution_action_result {ok=true, message=Vel. Mineracao 1 ativado!"));
        assertTrue(results.get(1).startsWith("payload truperpg:evolution_action_result {ok=true, message=+3 niveis aplicados!"));
        assertTrue(results.get(2).startsWith("payload truperpg:evolution_action_result {ok=true, message=Vel. Mineracao 1 removido (+1 pt)."));
        // The refund removed mining speed 1, so only the three fortune nodes stay unlocked.
        assertEquals(Set.of("evolution_fortune:1", "evolution_fortune:2", "evolution_fortune:3"), EvolutionUnlockStorage.unlockedNodes(s.held("Ana")));
        assertEquals(2, EvolutionUnlockStorage.unspentPoints(s.held("Ana")));
    }

    @Test
    void reopeningTheScreenListsTheItemsUnlockedNodes() {
        s.joinHolding("Eli", "minecraft:diamond_pickaxe");
        s.console.run("op Eli", "Eli: /trupe addnivel 5");
        // This unlock is sent before skip is recorded, so its result is never looked for.
        evolve("Eli", "unlock", "evolution_fortune:1", 1);
        int skip = s.console.printed("Eli").size();
        evolve("Eli", "open", "", 0);
        String open = s.await("Eli", skip, l -> l.startsWith("payload truperpg:open_evolution"));
        assertTrue(open.contains("\"unlocked\":[\"evolution_fortune:1\"]"), open);
    }

    @Test
    void miningSpeedNodesSpeedUpDigging() {
        s.joinHolding("Bia", "minecraft:diamond_pickaxe");
        s.console.run("op Bia", "Bia: /trupe addnivel 5");
        // Stone dig speed before any node is unlocked, the base for the comparison.
        float before = s.onServer(c -> s.player("Bia").getDigSpeed(Blocks.STONE.defaultBlockState(), BlockPos.ZERO));
        // Five mining speed levels starting at node 1. The test requires only more than 10%
        // faster.
        evolve("Bia", "unlock", "evolution_mining_speed:1", 5);
        float after = s.onServer(c -> s.player("Bia").getDigSpeed(Blocks.STONE.defaultBlockState(), BlockPos.ZERO));
        assertTrue(after > before * 1.1F, before + " -> " + after);
    }

    @Test
    void miningSpeedNodesSpeedUpDiggingOnTheClient() {
        // Dev is the client's player, so this test needs the client the server was started with.
        s.console.run("give Dev minecraft:diamond_pickaxe 1", "op Dev", "Dev: /trupe addnivel 5", "tick 1");
        // Read through the client's local player, so this checks the speed the client computes,
        // not the server's.
        float before = s.onServer(c -> Minecraft.getInstance().player.getDigSpeed(Blocks.STONE.defaultBlockState(), BlockPos.ZERO));
        evolve("Dev", "unlock", "evolution_mining_speed:1", 5);
        float after = s.onServer(c -> Minecraft.getInstance().player.getDigSpeed(Blocks.STONE.defaultBlockState(), BlockPos.ZERO));
        assertTrue(after > before * 1.1F, before + " -> " + after);
    }

    @Test
    void fortuneNodesAddOreDrops() {
        s.joinHolding("Caio", "minecraft:diamond_pickaxe");
        s.console.run("op Caio", "Caio: /trupe addnivel 5");
        evolve("Caio", "unlock", "evolution_fortune:1", 5);
        for (int n = 0; n < 5; n++) {
            // Five ores in a row at y 64, x 20 to 24. The box below covers them with a block of
            // margin.
            s.breakNew("Caio", Blocks.IRON_ORE, 20 + n, 64, 20);
        }
        int raw = s.onServer(c -> c.getServer().overworld().getEntitiesOfClass(ItemEntity.class, new AABB(19, 60, 19, 26, 68, 22)).stream()
                .filter(e -> e.getItem().is(Items.RAW_IRON)).mapToInt(e -> e.getItem().getCount()).sum());
        // An unenchanted pickaxe gets one raw iron per iron ore, five in all, so more than 5 shows
        // the fortune nodes at work.
        assertTrue(raw > 5, "raw iron " + raw);
    }

    @Test
    void meleeNodesAddSwordDamage() {
        s.joinHolding("Davi", "minecraft:diamond_sword");
        String first = s.spawn("minecraft:wolf", 30, 64, 30);
        String second = s.spawn("minecraft:wolf", 32, 64, 30);
        // The first wolf is hit before any node is unlocked, so its health records the plain
        // damage.
        s.console.run("hit Davi " + first);
        s.console.run("op Davi", "Davi: /trupe addnivel 5");
        evolve("Davi", "unlock", "evolution_melee_damage:1", 5);
        // The second wolf is hit after five melee damage levels, so it must be left with less
        // health.
        s.console.run("hit Davi " + second);
        float plain = health(first);
        float evolved = health(second);
        assertTrue(evolved < plain, plain + " vs " + evolved);
    }

    static float health(String id) {
        // spawn gives ids as text, parsed here to find the living entity.
        return s.onServer(c -> ((net.minecraft.world.entity.LivingEntity) c.getServer().overworld().getEntity(Integer.parseInt(id))).getHealth());
    }
}
