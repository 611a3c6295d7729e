/*
 * Tests the economy with the site up, on one server started once for the class, with Steve and
 * Alex both joined and opped. Commands are typed as chat lines ("Steve: /trupe ...") and their
 * results are read from the payload lines printed for each player. Before each command a test
 * notes how many lines the player already has. toast and await then match only lines printed after
 * that point. All tests share the same catalog, so a test that needs the diamond entry first waits
 * for a sync that contains it.
 */
package br.com.torsania.truperpg.economy;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.torsania.truperpg.SiteTestServer;
import br.com.torsania.truperpg.TrupeRpg;
import java.nio.file.Path;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The economy from the start with the site up: the admin item commands, the catalog sync and the spotlight toast. */
class EconomyJobsTest {
    @TempDir
    static Path dir;
    static SiteTestServer s;

    @BeforeAll
    static void start() throws Exception {
        s = SiteTestServer.start(dir);
        // Both players are opped, so Alex's refusal in economyCommandsNeedASiteAdmin comes from
        // the site admin check and not from vanilla permissions.
        s.console.run("join Steve", "op Steve", "join Alex", "op Alex");
    }

    @AfterAll
    static void stop() {
        s.close();
    }

    /**
     * Returns the first toast line after the first skip lines whose message begins with start.
     */
    static String toast(String name, int skip, String start) {
        return s.await(name, skip, l -> l.startsWith("payload truperpg:notify_toast {message=" + start));
    }

    @Test
    void economyAddPutsTheHeldItemInTheCatalog() {
        s.hold("Steve", Items.EMERALD, 1);
        // The count is taken before the command so toasts and syncs left by earlier tests are
        // skipped.
        int skip = s.console.printed("Steve").size();
        s.console.run("Steve: /trupe economy add 7.5");
        // The price 7.5 is shown as "7,50", with a comma and two decimals.
        assertTrue(toast("Steve", skip, "Item ").contains("Emerald = 7,50 moedas"));
        // The sync is awaited separately from the toast, and only a sync that names the emerald is
        // accepted, since other syncs may come first.
        String sync = s.await("Steve", skip, l -> l.startsWith("payload truperpg:economy_sync") && l.contains("minecraft:emerald"));
        assertTrue(sync.contains("{\"minecraft_item\":\"minecraft:emerald\",\"display_name\":\"Emerald\",\"price\":7.5"), sync);
    }

    @Test
    void economyEditChangesPriceAndRarity() {
        s.hold("Steve", Items.DIAMOND, 1);
        int skip = s.console.printed("Steve").size();
        // "13 rare" sets the price and the rarity slug. The toast shows 13 with no decimals and
        // the rarity by its label, Raro.
        s.console.run("Steve: /trupe economy edit 13 rare");
        assertEquals("payload truperpg:notify_toast {message=Preco atualizado: Diamond = 13 moedas [Raro]}",
                toast("Steve", skip, "Preco atualizado"));
    }

    @Test
    void economyRemTakesTheHeldItemOut() {
        s.hold("Steve", Items.COBBLESTONE, 1);
        int skip = s.console.printed("Steve").size();
        s.console.run("Steve: /trupe economy rem");
        assertEquals("payload truperpg:notify_toast {message=Item removido da economia: Pedregulho}", toast("Steve", skip, "Item removido"));
        // The first sync after the command must no longer list cobblestone.
        String sync = s.await("Steve", skip, l -> l.startsWith("payload truperpg:economy_sync"));
        assertFalse(sync.contains("minecraft:cobblestone"), sync);
    }

    @Test
    void economyCommandsNeedASiteAdmin() {
        s.hold("Alex", Items.DIAMOND, 1);
        int skip = s.console.printed("Alex").size();
        s.console.run("Alex: /trupe economy add 99");
        assertEquals("payload truperpg:notify_toast {message=Apenas administradores do site podem fazer isso.}",
                toast("Alex", skip, "Apenas"));
    }

    @Test
    void pricesMatchIdsWithoutCaseOrNamespace() {
        // Waiting for a sync that lists the diamond ensures the service holds that entry before
        // prices are read.
        s.await("Alex", 0, l -> l.startsWith("payload truperpg:economy_sync") && l.contains("minecraft:diamond"));
        EconomyService economy = TrupeRpg.getEconomyService();
        Double price = economy.priceForItem("minecraft:diamond");
        assertTrue(price != null && price > 0);
        // Surrounding spaces, upper case and a missing namespace still find the same price.
        assertEquals(price, economy.priceForItem(" DIAMOND "));
        // A longer id that starts the same is not matched.
        assertNull(economy.priceForItem("minecraft:diamond_block"));
    }

    @Test
    void inventoryRemovalIsAllOrNothing() {
        // Raw iron arrives as 2 and then 3 with a stick given in between, 5 in all.
        s.console.run("join Ines", "give Ines minecraft:raw_iron 2", "give Ines minecraft:stick 1", "give Ines minecraft:raw_iron 3");
        int[] counts = s.onServer(c -> {
            var ines = s.player("Ines");
            int before = EconomyInventory.countByItemId(ines, "RAW_IRON");
            boolean tooMany = EconomyInventory.removeByItemId(ines, "minecraft:raw_iron", 6);
            int afterRefused = EconomyInventory.countByItemId(ines, "minecraft:raw_iron");
            boolean enough = EconomyInventory.removeByItemId(ines, "raw_iron", 4);
            return new int[] {before, tooMany ? 1 : 0, afterRefused, enough ? 1 : 0, EconomyInventory.countByItemId(ines, "raw_iron")};
        });
        // Before is 5. Removing 6 is refused (0) and leaves 5. Removing 4 succeeds (1) and leaves
        // 1. The ids are also written as RAW_IRON and raw_iron, which shows that counting and
        // removal ignore case and namespace.
        assertEquals("[5, 0, 5, 1, 1]", java.util.Arrays.toString(counts));
    }

    @Test
    void catalogSyncReachesPlayers() {
        String sync = s.await("Alex", 0, l -> l.startsWith("payload truperpg:economy_sync") && l.contains("minecraft:diamond"));
        assertTrue(sync.contains("{\"slug\":\"rare\",\"label\":\"Raro\""), sync);
    }

    @Test
    void spotlightToastGoesToTheCallerOrEveryone() {
        int alex = s.console.printed("Alex").size();
        int steve = s.console.printed("Steve").size();
        // With "eu" the toast goes to Steve, the caller. Without an argument it goes to everyone,
        // which is checked on Alex.
        s.console.run("Steve: /trupe spotlight eu");
        s.await("Steve", steve, l -> l.startsWith("payload truperpg:marketplace_spotlight_toast {id="));
        s.console.run("Steve: /trupe spotlight");
        s.await("Alex", alex, l -> l.startsWith("payload truperpg:marketplace_spotlight_toast {id="));
    }
}
