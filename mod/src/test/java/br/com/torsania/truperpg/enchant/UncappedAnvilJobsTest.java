/*
 * Drives a shared test server through its console to check how the anvil merges Trupe
 * enchantments. For each case, two inputs go into Alex's first two inventory slots. The console's
 * anvil command then combines them, and the first "anvil: " line printed for Alex is compared with
 * the expected result. All tests share one server and one joined player, so each anvil call reads
 * only the lines printed after it began.
 */
package br.com.torsania.truperpg.enchant;

import static org.junit.jupiter.api.Assertions.assertEquals;

import br.com.torsania.truperpg.TestServer;
import java.nio.file.Path;
import java.util.List;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.dedicated.ServerConsole;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The anvil: equal levels of an enchantment merge one level up past the maximum, from books and from typed runes. */
class UncappedAnvilJobsTest {
    @TempDir
    static Path dir;
    static ServerConsole console;

    @BeforeAll
    static void start() throws Exception {
        console = TestServer.start(dir);
        // Every test uses this player, and anvil looks it up by name, so it must be joined before
        // any test runs.
        console.run("join Alex");
    }

    @AfterAll
    static void stop() {
        console.close();
    }

    /** An item carrying the Trupe enchantment key at level (stored, for a book). */
    static ItemStack enchanted(ItemStack stack, String key, int level) {
        return TestServer.enchanted(console, stack, key, level);
    }

    /** Puts the two stacks in the first two slots, then into the anvil; returns what the anvil shows. */
    static String anvil(java.util.function.Supplier<List<ItemStack>> inputs) {
        // The slots are filled on the server thread, which the call waits for, so they are set
        // before the console command below reads them. The supplier is also evaluated there, so
        // the stacks are built on that thread.
        console.getServer().runAndWait(() -> {
            ServerPlayer alex = console.getServer().getPlayerList().getPlayerByName("Alex");
            List<ItemStack> stacks = inputs.get();
            alex.getInventory().setItem(0, stacks.get(0));
            alex.getInventory().setItem(1, stacks.get(1));
        });
        // Earlier tests' lines stay in the same log. Marking the count first means the result is
        // taken only from what this call printed.
        int seen = console.printed("Alex").size();
        console.run("anvil Alex 0 1");
        List<String> lines = console.printed("Alex");
        // The first anvil line after the mark wins. If none was printed the result is "none",
        // which no test expects, so the assertion fails with that text.
        return lines.subList(seen, lines.size()).stream().filter(l -> l.startsWith("anvil: ")).findFirst().orElse("none");
    }

    @Test
    void equalBookLevelsMergePastTheMaximum() {
        // telekinesis has max_level 1
        assertEquals("anvil: 1 minecraft:enchanted_book {truperpg:telekinesis=2} for 6 levels", anvil(() -> List.of(
                enchanted(new ItemStack(Items.ENCHANTED_BOOK), "telekinesis", 1), enchanted(new ItemStack(Items.ENCHANTED_BOOK), "telekinesis", 1))));
    }

    @Test
    void aTypedRuneIsAnEnchantmentSource() {
        // The second input is the rune item's default stack, with nothing enchanted on it. The
        // expected level 2 on the pickaxe means the rune acts as a level 1 telekinesis source.
        assertEquals("anvil: 1 minecraft:iron_pickaxe {truperpg:telekinesis=2} for 6 levels", anvil(() -> List.of(
                enchanted(new ItemStack(Items.IRON_PICKAXE), "telekinesis", 1),
                BuiltInRegistries.ITEM.getValue(Identifier.fromNamespaceAndPath("truperpg", "rune_telekinesis")).getDefaultInstance())));
    }

    @Test
    void unequalLevelsKeepTheHigherAndAddNothing() {
        // Levels 3 and 2 differ, so no level is added and the anvil shows empty.
        assertEquals("anvil: empty", anvil(() -> List.of(
                enchanted(new ItemStack(Items.ENCHANTED_BOOK), "telekinesis", 3), enchanted(new ItemStack(Items.ENCHANTED_BOOK), "telekinesis", 2))));
    }

    @Test
    void twoPlainItemsGiveNoUncappedResult() {
        // Neither pickaxe carries an enchantment, so there is no equal pair to raise.
        assertEquals("anvil: empty", anvil(() -> List.of(new ItemStack(Items.IRON_PICKAXE), new ItemStack(Items.IRON_PICKAXE))));
    }
}
