/*
 * Crafts a levelable tool and a plain item as a player and checks that only the tool records its
 * crafter's name. The two results are read from the first two inventory slots on the server thread
 * through runAndWait. They are held in an AtomicReference so the test thread can read them
 * afterwards.
 */
package br.com.torsania.truperpg.artisan;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import br.com.torsania.truperpg.TestServer;
import java.nio.file.Path;
import java.util.concurrent.atomic.AtomicReference;
import net.minecraft.server.dedicated.ServerConsole;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The artisan's name from the start: a crafted levelable tool carries its crafter's name, other items none. */
class ArtisanJobsTest {
    @Test
    void craftedToolsCarryTheCraftersName(@TempDir Path dir) throws Exception {
        try (ServerConsole console = TestServer.start(dir)) {
            // In an empty inventory the crafts fill slots in order: the pickaxe lands in slot 0
            // and the stick in slot 1.
            console.run("join Ana", "craft Ana minecraft:iron_pickaxe", "craft Ana minecraft:stick");
            AtomicReference<ItemStack[]> stacks = new AtomicReference<>();
            console.getServer().runAndWait(() -> {
                var inventory = console.getServer().getPlayerList().getPlayerByName("Ana").getInventory();
                stacks.set(new ItemStack[] {inventory.getItem(0), inventory.getItem(1)});
            });
            // The stored name is the crafting player's name as joined.
            assertEquals("Ana", ArtisanStorage.artisanOf(stacks.get()[0]));
            assertFalse(ArtisanStorage.hasArtisan(stacks.get()[1]));
        }
    }
}
