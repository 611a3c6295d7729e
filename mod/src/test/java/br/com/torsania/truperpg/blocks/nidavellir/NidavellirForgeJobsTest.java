/*
 * Each test plays a forge job through console lines on one server shared by the whole class: a new
 * player joins, builds the cube with ForgeBuild at a corner no other test uses, then uses the
 * grill. The checks read the lines printed for that player and the player's open menu. The
 * crafting test keeps the menu object and reads its progress fields between runs of server ticks,
 * so its timing checks depend on how many ticks have been run.
 */
package br.com.torsania.truperpg.blocks.nidavellir;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.torsania.truperpg.SiteTestServer;
import br.com.torsania.truperpg.blocks.BlockTestUtil;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The Nidavellir forge, built and used by players from the start: opening, a wrong build, a recipe crafting. */
class NidavellirForgeJobsTest {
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

    @Test
    void theBuiltForgeOpensItsMenu() {
        // The grill of this cube sits at (3, 1, -5); every test's corner is apart from the others
        // so the builds never touch.
        BlockPos corner = new BlockPos(2, 0, -6);
        List<String> lines = new ArrayList<>(List.of("join Builder"));
        // A null skip places all 26 bricks.
        lines.addAll(ForgeBuild.lines("Builder", corner, null));
        lines.add("use Builder " + BlockTestUtil.xyz(ForgeBuild.grill(corner)));
        t.console.run(lines.toArray(String[]::new));

        // The menu line starts with the menu type's id and a space; the message supplier prints
        // everything the player got, for diagnosis.
        assertTrue(t.console.printed("Builder").stream().anyMatch(line -> line.startsWith("menu truperpg:nidavellir_forge ")),
                () -> "no forge menu: " + t.console.printed("Builder"));
        assertInstanceOf(NidavellirForgeMenu.class, t.player("Builder").containerMenu);
    }

    @Test
    void aForgeMissingABrickDoesNotOpen() {
        BlockPos corner = new BlockPos(-5, 0, -6);
        List<String> lines = new ArrayList<>(List.of("join Sloppy"));
        // The skipped cell is the cube's far corner, so 25 bricks stand around a grill that is
        // still placed.
        lines.addAll(ForgeBuild.lines("Sloppy", corner, corner.offset(2, 2, 2)));
        lines.add("use Sloppy " + BlockTestUtil.xyz(ForgeBuild.grill(corner)));
        t.console.run(lines.toArray(String[]::new));

        // Any line starting with "menu " would mean some menu opened, not only the forge's.
        assertFalse(t.console.printed("Sloppy").stream().anyMatch(line -> line.startsWith("menu ")), () -> t.console.printed("Sloppy").toString());
        assertNull(t.player("Sloppy").containerMenu);
    }

    @Test
    void theIronSwordRecipeCraftsInItsTimeWithFuel() {
        BlockPos corner = new BlockPos(2, 0, 2);
        List<String> lines = new ArrayList<>(List.of("join Smith"));
        lines.addAll(ForgeBuild.lines("Smith", corner, null));
        lines.add("use Smith " + BlockTestUtil.xyz(ForgeBuild.grill(corner)));
        // Hotbar slots 0, 1, 2 are menu slots 33, 34, 35; a right click puts one item down.
        lines.addAll(List.of("give Smith minecraft:coal 1", "give Smith minecraft:iron_ingot 2", "give Smith minecraft:stick 2",
                "slot Smith 33", "slot Smith 0",
                "slot Smith 34", "slot Smith 1 right", "slot Smith 2 right",
                "slot Smith 35", "slot Smith 3 right", "slot Smith 4 right"));
        // The coal goes whole into forge slot 0, the two ingots one each into slots 1 and 2, the
        // two sticks into slots 3 and 4: the same layout the full-output test in the rules tests
        // loads by hand.
        t.console.run(lines.toArray(String[]::new));
        NidavellirForgeMenu menu = (NidavellirForgeMenu) t.player("Smith").containerMenu;

        // Halfway through the 200-tick recipe, so it must be running but not done.
        t.console.run("tick 100");
        assertTrue(menu.isCrafting() && menu.isBurning(), "crafting with fuel");
        assertEquals(200, menu.getMaxProgress(), "the recipe's time: the default 200 ticks");
        assertTrue(menu.getSlot(NidavellirForgeLayout.OUTPUT_SLOT_INDEX).getItem().isEmpty(), "nothing before its time");

        // 100 + 110 = 210 ticks passes the 200; slot 5 is then shift-clicked into the player's
        // inventory.
        t.console.run("tick 110", "shift Smith 5");
        ServerPlayer smith = t.player("Smith");
        assertEquals(1, BlockTestUtil.count(smith, Items.IRON_SWORD), "the sword was taken out");
        // The loop starts at 0, so the fuel slot counts among the inputs that must be empty.
        for (int slot = 0; slot < NidavellirForgeLayout.INPUT_SLOT_COUNT; slot++) {
            assertTrue(menu.getSlot(slot).getItem().isEmpty(), "input " + slot + " used up");
        }
        // Progress drops back to 0 once the result is made.
        assertEquals(0, menu.getProgress());
    }
}
