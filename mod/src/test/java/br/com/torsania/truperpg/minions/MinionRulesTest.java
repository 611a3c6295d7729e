/*
 * Each test drives one or more players through console commands on a single shared server, then
 * checks the minion's state or the lines printed for a player. The server starts once for the
 * whole class, so each test uses its own player name and its own coordinates to keep minions and
 * chests from meeting. MinionSetup does the placing, linking and equipping, and toasted finds the
 * messages the client would have shown.
 */
package br.com.torsania.truperpg.minions;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.torsania.truperpg.SiteTestServer;
import java.nio.file.Path;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The refusals on the minion jobs' paths: a stranger's click, a chest too far, upgrades not earned or not paid, a failed sale. */
class MinionRulesTest {
    @TempDir
    static Path dir;
    static SiteTestServer t;

    @BeforeAll
    static void start() throws Exception {
        // Started once and kept across tests, so any state one test leaves on the server stays
        // there for the tests that follow.
        t = SiteTestServer.start(dir);
    }

    @AfterAll
    static void stop() {
        t.close();
    }

    /**
     * Scans every line ever printed for the player, not only recent ones, so a toast from an
     * earlier command also counts.
     */
    private static boolean toasted(String name, String text) {
        return t.console.printed(name).stream().anyMatch(line -> line.startsWith("payload truperpg:notify_toast") && line.contains(text));
    }

    @Test
    void aStrangersClickNeitherBindsNorOpens() {
        MinionEntity minion = MinionSetup.place(t, "Owner", MinionProfession.MINER, new BlockPos(-6, 0, -3), new BlockPos(-6, 0, -5));
        // The first interact is made with the wrench in slot 0, the default selection, and tries
        // to bind; after select 1 the second interact is made empty-handed and tries to open the
        // menu.
        t.console.run("join Stranger", "give Stranger truperpg:configurator_wrench 1", "interact Stranger " + minion.getId(),
                "select Stranger 1", "interact Stranger " + minion.getId());
        assertFalse(MinionConfiguratorWrench.isBound(t.player("Stranger").getInventory().getItem(0)));
        // The test takes a null containerMenu to mean that no menu was opened for the stranger.
        assertNull(t.player("Stranger").containerMenu);
    }

    @Test
    void aChestBeyondThirtyBlocksIsNotLinked() {
        // The minion stands at z -3 and the chest at z 28, 31 blocks apart along z, one block past
        // the 30-block limit in the message.
        BlockPos far = new BlockPos(-3, 0, 28);
        MinionEntity minion = MinionSetup.place(t, "Reacher", MinionProfession.MINER, new BlockPos(-3, 0, -3), far);
        MinionSetup.link(t, "Reacher", minion, far);
        assertNull(minion.getLinkedChest());
        assertTrue(t.console.printed("Reacher").contains("chat: O bau esta longe demais (max. 30 blocos)."), "Reacher was told");
        // Slot 0 still holds a bound wrench, so the owner can retry with a nearer chest without
        // binding again.
        assertTrue(MinionConfiguratorWrench.isBound(t.player("Reacher").getInventory().getItem(0)), "the binding is kept to try again");
    }

    @Test
    void anUpgradeNeedsItsActions() {
        MinionEntity minion = MinionSetup.setUp(t, "Eager", MinionProfession.MINER, new BlockPos(0, 0, -3), new BlockPos(0, 0, -5));
        // Button 0 asks for the upgrade; at level 0 the minion has 0 of the 10 actions it needs,
        // and the 5 ticks let the answer arrive.
        t.console.run("button Eager 0", "tick 5");
        assertEquals(0, minion.getMinionLevel());
        assertTrue(toasted("Eager", "Sao precisas 10 acoes para evoluir."), "Eager was told");
    }

    @Test
    void theSiteRefusesAnUpgradeTheOwnerCannotPay() {
        // Alex has 250 coins; level 2 costs 595.
        MinionEntity minion = MinionSetup.setUp(t, "Alex", MinionProfession.MINER, new BlockPos(3, 0, -3), new BlockPos(3, 0, -5));
        // Level 1 with 40 actions clears the 28-action requirement checked in
        // MinionUpgradeLevelsTest, so the only thing left to refuse is the coin cost. The values
        // are set on the server thread.
        t.onServer(() -> {
            minion.setMinionLevel(1);
            minion.setActions(40);
        });
        t.console.run("button Alex 0");
        // The refusal comes back from the site after a delay, so the check polls rather than
        // reading once.
        t.until(600, () -> toasted("Alex", "Moedas insuficientes"), "Alex was told");
        // A refused payment takes away neither the level nor the actions gathered for it.
        assertEquals(1, minion.getMinionLevel());
        assertEquals(40, minion.getActions());
    }

    @Test
    void aSaleTheSiteRefusesPutsTheItemsBack() {
        // Seller is linked to no site account.
        BlockPos chest = new BlockPos(6, 0, -5);
        MinionEntity minion = MinionSetup.place(t, "Seller", MinionProfession.SELLER, new BlockPos(6, 0, -3), chest);
        MinionSetup.fill(t, chest, container -> {
            container.setItem(0, new ItemStack(Items.DIAMOND, 2));
            container.setItem(1, new ItemStack(Items.STICK, 5));
        });
        MinionSetup.link(t, "Seller", minion, chest);
        // Prices must be loaded before equip starts the minion working; otherwise diamonds would
        // look unpriced and would never be offered for sale.
        MinionSetup.awaitPrices(t);
        MinionSetup.equip(t, "Seller", minion);
        // The cycle ran (its cooldown started) and its sale is over.
        t.until(600, () -> minion.getWorkCooldown() > 0 && !minion.isSellInProgress()
                && MinionSetup.count(MinionSetup.chest(t, chest), Items.DIAMOND) == 2, "the diamonds came back");
        // Sticks have no price, so the sale never takes them out of the chest.
        assertEquals(5, MinionSetup.count(MinionSetup.chest(t, chest), Items.STICK), "unpriced items stay");
        // A sale that fails earns the minion no action.
        assertEquals(0, minion.getActions());
    }
}
