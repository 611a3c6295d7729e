/*
 * Plays the rune table through console lines on one shared server: openWith has a new player place
 * and open a table and move tools and a blank rune into its slots. The tests then read the rolled
 * tier, the option indices into the tier's pool and the costs from the menu, press an option
 * button, and check inventory, class mana, tool wear and the slots. Mana is read on the server
 * thread through the class mana service. Each test uses its own player and table position.
 */
package br.com.torsania.truperpg.blocks.rune_table;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.torsania.truperpg.SiteTestServer;
import br.com.torsania.truperpg.blocks.BlockTestUtil;
import br.com.torsania.truperpg.content.runas.RuneDefinition;
import br.com.torsania.truperpg.content.runas.RuneTier;
import br.com.torsania.truperpg.content.runas.RunesBootstrap;
import br.com.torsania.truperpg.content.runas.RunesEnchantQueries;
import br.com.torsania.truperpg.playerclass.ClassManaRules;
import br.com.torsania.truperpg.playerclass.ClassManaService;
import br.com.torsania.truperpg.rpg.PlayerRpgCacheService;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The rune table from the start: a player places it, puts chisel, hammer and a blank rune in, picks one of the rolled
 * options and pays it in class mana; and the refusals on that path.
 */
class RuneEnchantedTableJobsTest {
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

    // name places a table at pos, opens it and puts the given items (hotbar slots 0, 1, 2: menu slots 30, 31, 32) into
    // the table's slots 0, 1, 2.
    private static RuneEnchantedTableMenu openWith(String name, BlockPos pos, String... items) {
        // Joins, gets a table, places it at pos and uses it, which opens the table's menu.
        List<String> lines = new ArrayList<>(List.of("join " + name, "give " + name + " truperpg:rune_enchanted_table 1",
                "place " + name + " " + BlockTestUtil.xyz(pos), "use " + name + " " + BlockTestUtil.xyz(pos)));
        // All items are given first so items[n] lands in hotbar slot n; the second loop then picks
        // up menu slot 30 + n and drops it on table slot n, e.g. the third item goes 32 to 2.
        for (int n = 0; n < items.length; n++) {
            lines.add("give " + name + " truperpg:" + items[n] + " 1");
        }
        for (int n = 0; n < items.length; n++) {
            lines.add("slot " + name + " " + (30 + n));
            lines.add("slot " + name + " " + n);
        }
        t.console.run(lines.toArray(String[]::new));
        // The cast expects the use above to have opened this table's menu.
        return (RuneEnchantedTableMenu) t.player(name).containerMenu;
    }

    private static int mana(ServerPlayer player) {
        // A one-element array carries the value out of the lambda, whose captured locals must be
        // effectively final.
        int[] mana = new int[1];
        t.console.getServer().runAndWait(() -> mana[0] = ClassManaService.current(player, PlayerRpgCacheService.resolveRow(player)));
        return mana[0];
    }

    @Test
    void aBlankRuneBecomesTheChosenRuneForClassMana() {
        RuneEnchantedTableMenu menu = openWith("Carver", new BlockPos(3, 0, -3), "rune_chisel_iron", "rune_hammer_iron", "rune_common");
        ServerPlayer carver = t.player("Carver");
        // A common blank rune sets the menu's tier to COMMON.
        assertEquals(RuneTier.COMMON.ordinal(), menu.getTierOrdinal());
        // Option indices point into this list for the tier.
        List<RuneDefinition> pool = RunesEnchantQueries.typedForTier(RuneTier.COMMON);
        int chosen = -1;
        for (int option = 0; option < 3; option++) {
            assertTrue(menu.getOptionIndex(option) >= 0, "option " + option + " rolled");
            assertTrue(menu.getOptionCost(option) >= 0 && menu.getOptionCost(option) <= 49, "a common rune's cost");
            // Keeps the first option with a cost above 0, so the payment shows in the mana update;
            // costs 0, 12, 30 pick option 1.
            chosen = chosen < 0 && menu.getOptionCost(option) > 0 ? option : chosen;
        }
        int manaBefore = mana(carver);
        // A new player starts at level 1 with full mana.
        assertEquals(ClassManaRules.maxMana(1), manaBefore, "a new player's mana is full");
        RuneDefinition rune = pool.get(menu.getOptionIndex(chosen));
        int cost = menu.getOptionCost(chosen);

        // The button number is the option number.
        t.console.run("button Carver " + chosen);

        // RunesBootstrap.get maps the rune's id to its item.
        assertEquals(1, BlockTestUtil.count(carver, RunesBootstrap.get(rune.id())), "got " + rune.id());
        // The first mana update Carver gets is the payment (regeneration may follow).
        assertEquals("payload truperpg:rpg_mana_sync {current=" + (manaBefore - cost) + ", max=" + manaBefore + "}",
                t.console.printed("Carver").stream().filter(line -> line.startsWith("payload truperpg:rpg_mana_sync")).findFirst().orElse(null));
        assertTrue(menu.getSlot(2).getItem().isEmpty(), "the blank rune is used");
        assertEquals(1, menu.getSlot(0).getItem().getDamageValue(), "the chisel wears");
        assertEquals(1, menu.getSlot(1).getItem().getDamageValue(), "the hammer wears");
        // Slot 2 is empty now, so no tier and no options remain.
        assertEquals(-1, menu.getTierOrdinal(), "no options without a blank rune");
    }

    @Test
    void aRuneCostingNoManaStillTakesTheBlankRune() {
        RuneEnchantedTableMenu menu = openWith("Lucky", new BlockPos(3, 0, 3), "rune_chisel_iron", "rune_hammer_iron", "rune_common");
        // The blank rune taken out and put back rolls the options again, until one costs nothing.
        int free = -1;
        // At most 500 rerolls; the expression below picks the lowest option number whose cost is
        // 0.
        for (int roll = 0; roll < 500 && free < 0; roll++) {
            t.console.run("slot Lucky 2", "slot Lucky 2");
            free = menu.getOptionCost(0) == 0 ? 0 : menu.getOptionCost(1) == 0 ? 1 : menu.getOptionCost(2) == 0 ? 2 : -1;
        }
        RuneDefinition rune = RunesEnchantQueries.typedForTier(RuneTier.COMMON).get(menu.getOptionIndex(free));
        int before = mana(t.player("Lucky"));

        t.console.run("button Lucky " + free);

        assertEquals(1, BlockTestUtil.count(t.player("Lucky"), RunesBootstrap.get(rune.id())), "got " + rune.id());
        assertTrue(menu.getSlot(2).getItem().isEmpty(), "the blank rune is used");
        assertEquals(1, menu.getSlot(0).getItem().getDamageValue(), "the chisel wears");
        // A free option leaves mana untouched.
        assertEquals(before, mana(t.player("Lucky")));
    }

    @Test
    void aPressTakesOneBlankRuneOfTheStack() {
        RuneEnchantedTableMenu menu = openWith("Stacker", new BlockPos(0, 0, 6), "rune_chisel_iron", "rune_hammer_iron");
        // The 20 blank runes go from hotbar slot 0 (menu slot 30) into table slot 2 before option
        // 0 is pressed.
        t.console.run("give Stacker truperpg:rune_common 20", "slot Stacker 30", "slot Stacker 2", "button Stacker 0");

        assertEquals(19, menu.getSlot(2).getItem().getCount());
        // With 19 blanks left the options are rolled again.
        assertEquals(RuneTier.COMMON.ordinal(), menu.getTierOrdinal(), "options rolled for the next blank rune");
    }

    @Test
    void withoutTheHammerNothingIsRolled() {
        // Only the chisel goes in; the blank rune follows in the next line, and the press meets no
        // hammer.
        RuneEnchantedTableMenu menu = openWith("Unarmed", new BlockPos(-3, 0, -3), "rune_chisel_iron");
        t.console.run("give Unarmed truperpg:rune_common 1", "slot Unarmed 30", "slot Unarmed 2", "button Unarmed 0");
        assertEquals(-1, menu.getTierOrdinal());
        assertEquals(-1, menu.getOptionIndex(0));
        assertTrue(menu.getSlot(2).getItem().is(RunesBootstrap.get("rune_common")), "the blank rune stays");
    }

    @Test
    void aRuneCostingMoreThanTheManaIsRefused() {
        // An epic rune costs 200 to 599 mana; a level 1 player has 100.
        RuneEnchantedTableMenu menu = openWith("Novice", new BlockPos(-3, 0, 3), "rune_chisel_iron", "rune_hammer_iron", "rune_epic");
        ServerPlayer novice = t.player("Novice");
        assertEquals(RuneTier.EPIC.ordinal(), menu.getTierOrdinal());
        int before = mana(novice);

        // Option 0 is tried; every epic cost is above the player's mana, so any option would be
        // refused.
        t.console.run("button Novice 0");

        assertEquals(before, mana(novice));
        assertTrue(menu.getSlot(2).getItem().is(RunesBootstrap.get("rune_epic")), "the blank rune stays");
        // The chisel takes no wear on a refused press.
        assertEquals(0, menu.getSlot(0).getItem().getDamageValue());
        // No rune of the epic pool reached the inventory.
        for (RuneDefinition rune : RunesEnchantQueries.typedForTier(RuneTier.EPIC)) {
            assertEquals(0, BlockTestUtil.count(novice, RunesBootstrap.get(rune.id())), rune.id());
        }
    }
}
