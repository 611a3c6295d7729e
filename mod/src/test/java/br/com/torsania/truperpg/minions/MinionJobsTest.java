/*
 * Exercises minions on one SiteTestServer shared by every test. MinionSetup places, links and
 * equips each minion. Console lines such as select, interact, use, slot, hit and button act as a
 * player. Results are read from the entity, the linked chest, the player's printed lines and the
 * coins stored in the site's accounts. Each test uses its own owner and positions so the minions
 * in the shared world stay apart. Work is awaited by polling getActions or getWorkCooldown, not by
 * waiting a fixed number of ticks.
 */
package br.com.torsania.truperpg.minions;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.torsania.truperpg.SiteTestServer;
import br.com.torsania.truperpg.blocks.BlockTestUtil;
import java.nio.file.Path;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Container;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.EnumSource;

/**
 * Minions from the start: placing one, binding it and linking its chest with the wrench, its menu, each profession's work
 * cycle, an upgrade paid at the site and the seller selling the chest's priced items.
 */
class MinionJobsTest {
    @TempDir
    static Path dir;
    static SiteTestServer t;

    @BeforeAll
    static void start() throws Exception {
        t = SiteTestServer.start(dir);
    }

    @AfterAll
    static void stop() {
        t.close();
    }

    private static ServerLevel level() {
        // World changes and reads in these tests go through the overworld.
        return t.console.getServer().overworld();
    }

    @Test
    void thePlacerPutsAMinionOfItsProfessionForItsOwner() {
        // The minion stands at z -3 and its chest is at z -5. The placer was in inventory slot 1,
        // which is checked next.
        MinionEntity minion = MinionSetup.place(t, "Alex", MinionProfession.FARMER, new BlockPos(0, 0, -3), new BlockPos(1, 0, -5));
        assertEquals(MinionProfession.FARMER, minion.getProfession());
        assertEquals(t.player("Alex").getUUID(), minion.getOwnerUuid());
        assertEquals(0, t.player("Alex").getInventory().getItem(1).getCount(), "the placer is used up");
    }

    @Test
    void theWrenchBindsTheMinionThenLinksTheChest() {
        BlockPos chest = new BlockPos(-4, 0, -5);
        MinionEntity minion = MinionSetup.place(t, "Linker", MinionProfession.MINER, new BlockPos(-4, 0, -3), chest);
        // Hotbar slot 0 holds the wrench, as the next assertion checks. Interacting with the
        // minion's entity id binds the wrench to it.
        t.console.run("select Linker 0", "interact Linker " + minion.getId());
        assertTrue(MinionConfiguratorWrench.isBound(t.player("Linker").getMainHandItem()));
        // Using the bound wrench on the chest block links that chest to the minion.
        t.console.run("use Linker " + BlockTestUtil.xyz(chest));

        assertEquals(chest, minion.getLinkedChest());
        assertTrue(minion.hasLinkedChest());
        assertTrue(t.console.printed("Linker").contains("chat: Chave vinculada ao minion. Clique num bau para liga-lo."));
        assertTrue(t.console.printed("Linker").contains("chat: Bau ligado em -4, 0, -5."));
        // Linking clears the binding, so the same wrench can bind another minion.
        assertFalse(MinionConfiguratorWrench.isBound(t.player("Linker").getMainHandItem()), "the wrench is free again");
    }

    @Test
    void theOwnersClickOpensTheMinionsMenu() {
        BlockPos chest = new BlockPos(4, 0, -5);
        MinionEntity minion = MinionSetup.place(t, "Opener", MinionProfession.SLAYER, new BlockPos(4, 0, -3), chest);
        MinionSetup.link(t, "Opener", minion, chest);
        // Slot 1 is selected rather than 0, where the wrench sits, so the owner's click opens the
        // menu instead of binding.
        t.console.run("select Opener 1", "interact Opener " + minion.getId());

        // The message is a supplier, so the printed lines are only joined if the check fails.
        assertTrue(t.console.printed("Opener").contains("menu truperpg:minion \"Cacador\" #1"),
                () -> t.console.printed("Opener").toString());
        MinionMenu menu = assertInstanceOf(MinionMenu.class, t.player("Opener").containerMenu);
        assertEquals(MinionProfession.SLAYER, menu.getSyncedProfession());
        // The linked-chest state is synced as an int, where 1 means linked.
        assertEquals(1, menu.getSyncedChestLinked());
        assertEquals(0, menu.getSyncedLevel());
    }

    @Test
    void aToolTakenBackOutOfTheMenuIsNoLongerInTheMinion() {
        MinionEntity minion = MinionSetup.place(t, "Taker", MinionProfession.MINER, new BlockPos(7, 0, -3), new BlockPos(7, 0, -5));
        MinionSetup.equip(t, "Taker", minion);
        // Clicks menu slot 3, where the tool sits, and then slot 38. The tool ends up in the
        // player's inventory slot 1.
        t.console.run("slot Taker 3", "slot Taker 38");

        assertTrue(t.onServer(() -> minion.getEquipment(3).isEmpty()), "the minion kept the tool");
        assertTrue(t.player("Taker").getInventory().getItem(1).is(Items.IRON_PICKAXE));
    }

    @Test
    void theToolWornWhileTheMenuIsOpenComesOutWorn() {
        MinionEntity minion = MinionSetup.setUp(t, "Wearer", MinionProfession.SLAYER, new BlockPos(-2, 0, -3), new BlockPos(-2, 0, -5));
        // The sword is taken out after one action, so it carries exactly one point of wear.
        t.until(600, () -> minion.getActions() == 1, "the slayer did not work");
        t.console.run("slot Wearer 3", "slot Wearer 38");

        assertEquals(1, t.player("Wearer").getInventory().getItem(1).getDamageValue());
        assertTrue(t.onServer(() -> minion.getEquipment(3).isEmpty()), "the minion kept the sword");
    }

    @Test
    void theSneakingOwnerBreaksTheMinion() {
        MinionEntity minion = MinionSetup.place(t, "Breaker", MinionProfession.FARMER, new BlockPos(8, 0, -3), new BlockPos(9, 0, -5));
        // The first hit is made standing, so the minion must survive it. Only the sneaking hit
        // removes it.
        t.console.run("hit Breaker " + minion.getId());
        assertFalse(minion.isRemoved(), "a hit standing up is ignored");
        t.console.run("sneak Breaker on", "hit Breaker " + minion.getId());
        assertTrue(minion.isRemoved());
    }

    @ParameterizedTest
    @EnumSource(MinionProfession.class)
    void eachProfessionWorksItsCycle(MinionProfession profession) {
        // Professions sit 2 blocks apart along x: ordinal 0 at x = -7, ordinal 1 at x = -5, and so
        // on. Each has its chest at z 5 and its target block at z 2.
        int x = -7 + 2 * profession.ordinal();
        BlockPos pos = new BlockPos(x, 0, 3);
        BlockPos chest = new BlockPos(x, 0, 5);
        BlockPos near = new BlockPos(x, 0, 2);
        // The seller belongs to Notch, whose coins are checked. Every other profession gets its
        // own owner named from the profession id.
        String owner = profession == MinionProfession.SELLER ? "Notch" : "W" + profession.id();
        MinionEntity minion = MinionSetup.place(t, owner, profession, pos, chest);
        // The setup runs on the server thread. Flag 3 on setBlock both notifies neighbours and
        // sends the change to clients.
        t.onServer(() -> {
            switch (profession) {
                case MINER -> level().setBlock(near, Blocks.COBBLESTONE.defaultBlockState(), 3);
                // Age 7 is fully grown wheat, ready to harvest.
                case FARMER -> level().setBlock(near, Blocks.WHEAT.getStateForAge(7), 3);
                case FISHER -> level().setBlock(near, Blocks.WATER.defaultBlockState(), 3);
                case LUMBER -> level().setBlock(near, Blocks.OAK_LOG.defaultBlockState(), 3);
                // The apples drop at the centre of the target block's column.
                case COLLECTOR -> level().addFreshEntity(new ItemEntity(level(), x + 0.5, 0, 2.5, new ItemStack(Items.GOLDEN_APPLE, 2)));
                // Bread takes 3 wheat, so this is exactly one craft. The crafter test below gives
                // 2 to fall short.
                case CRAFTER -> MinionSetup.chest(t, chest).setItem(0, new ItemStack(Items.WHEAT, 3));
                case SELLER -> MinionSetup.chest(t, chest).setItem(0, new ItemStack(Items.DIAMOND, 2));
                case SLAYER -> {
                }
            }
        });
        // Coins are read for every profession but only compared for the seller.
        double coinsBefore = coins("Notch");
        if (profession == MinionProfession.SELLER) {
            // Only the seller waits for prices, and it does so before being linked and equipped.
            MinionSetup.awaitPrices(t);
        }
        MinionSetup.link(t, owner, minion, chest);
        MinionSetup.equip(t, owner, minion);
        // Waits for exactly one action, so each expected count below is for a single cycle.
        t.until(600, () -> minion.getActions() == 1, profession + " did not work");

        Container loot = MinionSetup.chest(t, chest);
        switch (profession) {
            case MINER -> {
                assertTrue(level().getBlockState(near).isAir());
                assertEquals(1, MinionSetup.count(loot, Items.COBBLESTONE));
            }
            case FARMER -> {
                // After harvesting, the farmer replants, leaving age-0 wheat on the block.
                assertEquals(Blocks.WHEAT.getStateForAge(0), level().getBlockState(near), "replanted");
                assertEquals(1, MinionSetup.count(loot, Items.WHEAT));
            }
            // Any of the four fish kinds counts, and their total must be one.
            case FISHER -> assertEquals(1, MinionSetup.count(loot, Items.COD) + MinionSetup.count(loot, Items.SALMON)
                    + MinionSetup.count(loot, Items.TROPICAL_FISH) + MinionSetup.count(loot, Items.PUFFERFISH));
            case LUMBER -> {
                assertTrue(level().getBlockState(near).isAir());
                assertEquals(1, MinionSetup.count(loot, Items.OAK_LOG));
            }
            case COLLECTOR -> assertEquals(2, MinionSetup.count(loot, Items.GOLDEN_APPLE));
            case CRAFTER -> {
                assertEquals(0, MinionSetup.count(loot, Items.WHEAT));
                assertEquals(1, MinionSetup.count(loot, Items.BREAD));
            }
            case SELLER -> {
                assertEquals(0, MinionSetup.count(loot, Items.DIAMOND));
                // Two diamonds at 10 coins each make 20. The 0.001 allows for rounding in the
                // doubles.
                assertEquals(coinsBefore + 20, coins("Notch"), 0.001, "two diamonds at 10 coins credited at the site");
            }
            // The slayer gets no setup here, yet one cycle must leave a rotten flesh in the chest.
            case SLAYER -> assertEquals(1, MinionSetup.count(loot, Items.ROTTEN_FLESH));
        }
        // A damageable tool must have a damage value of 1. A tool that can't be damaged reads 0 +
        // 1, so both cases expect 1.
        assertEquals(1, minion.getItems().get(3).getDamageValue() + (minion.getItems().get(3).isDamageableItem() ? 0 : 1),
                "the tool wears when it can");
    }

    @Test
    void theCrafterLeavesTooFewWheatInTheChest() {
        BlockPos chest = new BlockPos(2, 0, -7);
        MinionEntity minion = MinionSetup.place(t, "Baker", MinionProfession.CRAFTER, new BlockPos(2, 0, -3), chest);
        // 2 wheat is one short of the 3 that bread takes.
        MinionSetup.fill(t, chest, container -> container.setItem(0, new ItemStack(Items.WHEAT, 2)));
        MinionSetup.link(t, "Baker", minion, chest);
        MinionSetup.equip(t, "Baker", minion);
        // A cooldown above 0 shows the crafter tried. Its action count stays 0 because nothing was
        // made.
        t.until(600, () -> minion.getWorkCooldown() > 0, "the crafter did not try");

        // The wheat is counted on the server thread and must still be 2.
        assertEquals(2, t.onServer(() -> MinionSetup.count(MinionSetup.chest(t, chest), Items.WHEAT)));
        assertEquals(0, minion.getActions());
    }

    /**
     * Finds the account whose minecraft_username matches, skipping accounts where that field is
     * missing or null. An unknown name throws IllegalArgumentException carrying the name.
     */
    static double coins(String name) {
        for (var account : t.site.state().getAsJsonArray("accounts")) {
            var object = account.getAsJsonObject();
            if (object.has("minecraft_username") && !object.get("minecraft_username").isJsonNull()
                    && object.get("minecraft_username").getAsString().equals(name)) {
                return object.get("coins").getAsDouble();
            }
        }
        throw new IllegalArgumentException(name);
    }

    @Test
    void anUpgradeIsPaidAtTheSite() {
        BlockPos chest = new BlockPos(-7, 0, -5);
        MinionEntity minion = MinionSetup.setUp(t, "Steve", MinionProfession.MINER, new BlockPos(-7, 0, -3), chest);
        // A level 1 minion with the 28 actions level 2 asks; level 2 costs 595 coins.
        t.onServer(() -> {
            // Level and actions are set on the server thread, so the minion's state isn't changed
            // mid-tick.
            minion.setMinionLevel(1);
            minion.setActions(28);
        });
        double before = coins("Steve");
        // Steve presses menu button 0, which here asks for the upgrade.
        t.console.run("button Steve 0");

        t.until(600, () -> t.console.printed("Steve").stream().anyMatch(line -> line.startsWith("payload truperpg:notify_toast")
                && line.contains("Minion evoluiu para o nivel 2!")), "Steve was told");
        // The minion reaches level 2 and its actions reset to 0.
        assertEquals(2, minion.getMinionLevel());
        assertEquals(0, minion.getActions());
        // The 595 coins are taken at the site, in the account's stored balance.
        assertEquals(before - 595, coins("Steve"), 0.001);
    }
}
