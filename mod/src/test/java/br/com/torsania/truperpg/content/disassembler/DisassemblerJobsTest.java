/*
 * Drives the disassembler through console commands on one server shared by every test in the
 * class. Each player gets the tool from joinWithDisassembler, which sets the mode by the number of
 * sneak-uses before the test acts. The blocks the tests place sit at different coordinates (x 100,
 * 110, 120, 130), so one test's world edits do not reach another's. The tests then read the block
 * states back to check tilling, the off mode and vein mining.
 */
package br.com.torsania.truperpg.content.disassembler;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.torsania.truperpg.SiteTestServer;
import java.io.IOException;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The disassembler's jobs: modes cycled by sneak-use, tilling 3x3 and vein mining. */
class DisassemblerJobsTest {
    @TempDir
    static Path serverDir;
    static SiteTestServer server;

    @BeforeAll
    static void start() throws IOException {
        // The second argument is false here; the boss and weapon tests pass the same or true.
        server = SiteTestServer.startWithoutMobPurge(serverDir, false);
    }

    @AfterAll
    static void stop() {
        server.close();
    }

    /** Joins name with a disassembler in hand, sneak-used so many times, then stands up. */
    static void joinWithDisassembler(String name, int sneakUses) {
        // Sneaking is switched on before the uses and off after them, so a later use or break in
        // the test is a plain one and does not cycle the mode again.
        server.console.run("join " + name, "give " + name + " truperpg:trupe_disassembler", "sneak " + name + " on");
        for (int i = 0; i < sneakUses; i++) {
            server.console.run("use " + name);
        }
        server.console.run("sneak " + name + " off");
    }

    @Test
    void sneakUseCyclesTheModesAndTellsThePlayer() {
        joinWithDisassembler("Ana", 5);
        List<String> changed = server.console.printed("Ana").stream().filter(l -> l.startsWith("chat: Modo: ")).toList();
        // One chat line is expected per sneak-use, so five uses must print exactly five mode
        // lines.
        assertEquals(5, changed.size(), changed::toString);
        // Index 0 is the first use, 3 the fourth and 4 the fifth. The fifth line names Normal and
        // the stored mode is NORMAL, so five uses bring the tool back to the mode it had before
        // any use.
        assertTrue(changed.get(0).contains("Lento") && changed.get(3).contains("Desligado")
                && changed.get(4).contains("Normal"), changed::toString);
        assertEquals(TrupeDisassemblerMode.NORMAL, TrupeDisassemblerStorage.getMode(server.player("Ana").getMainHandItem()));
    }

    @Test
    void useOnGrassTillsTheThreeByThreeWithAirAbove() {
        joinWithDisassembler("Bia", 0);
        // The grass covers x 98 to 102 and z 99 to 101, one column wider than the 3x3 on each
        // side, so x 102 shows where the area ends.
        for (int dx = -2; dx <= 2; dx++) {
            for (int dz = -1; dz <= 1; dz++) {
                server.setBlock(100 + dx, 64, 100 + dz, Blocks.GRASS_BLOCK);
            }
        }
        // Stone above 101 64 101 leaves that cell without air above, so it must stay grass.
        server.setBlock(101, 65, 101, Blocks.STONE);
        server.console.run("use Bia 100 64 100");
        assertEquals(Blocks.FARMLAND, server.blockAt(99, 64, 99));
        assertEquals(Blocks.FARMLAND, server.blockAt(100, 64, 100));
        assertEquals(Blocks.GRASS_BLOCK, server.blockAt(101, 64, 101), "a cell with a block above stays");
        assertEquals(Blocks.GRASS_BLOCK, server.blockAt(102, 64, 100), "outside the 3x3");
    }

    @Test
    void offModeTillsNothing() {
        // Four uses reach the mode the first test reports as Desligado.
        joinWithDisassembler("Cai", 4);
        server.setBlock(110, 64, 110, Blocks.DIRT);
        server.console.run("use Cai 110 64 110");
        assertEquals(Blocks.DIRT, server.blockAt(110, 64, 110));
    }

    @Test
    void veinModeMinesTheConnectedLogs() {
        joinWithDisassembler("Duda", 3);
        for (int y = 64; y < 70; y++) {
            server.setBlock(120, y, 120, Blocks.OAK_LOG);
        }
        // The birch log touches the top oak log (y 69) by a face. The stone touches the column but
        // is not a log. The oak log at 121 70 121 touches 120 69 120 only at a corner.
        server.setBlock(121, 69, 120, Blocks.BIRCH_LOG);
        server.setBlock(119, 65, 120, Blocks.STONE);
        server.setBlock(121, 70, 121, Blocks.OAK_LOG);
        server.console.run("break Duda 120 64 120");
        for (int y = 64; y < 70; y++) {
            assertEquals(Blocks.AIR, server.blockAt(120, y, 120), "y " + y);
        }
        assertEquals(Blocks.AIR, server.blockAt(121, 69, 120), "another log joins the vein");
        assertEquals(Blocks.STONE, server.blockAt(119, 65, 120));
        assertEquals(Blocks.OAK_LOG, server.blockAt(121, 70, 121), "only face neighbours join");
    }

    @Test
    void veinMiningIsOffInCreativeAndOutsideVeinMode() {
        // Eli is in the vein mode (three uses) but is switched to creative; Fabi is two uses in,
        // which is a different mode.
        joinWithDisassembler("Eli", 3);
        joinWithDisassembler("Fabi", 2);
        server.onServer(() -> server.player("Eli").setGameMode(GameType.CREATIVE));
        for (int y = 64; y < 67; y++) {
            server.setBlock(130, y, 130, Blocks.OAK_LOG);
            server.setBlock(132, y, 130, Blocks.OAK_LOG);
        }
        server.console.run("break Eli 130 64 130", "break Fabi 132 64 130");
        assertEquals(Blocks.OAK_LOG, server.blockAt(130, 65, 130));
        assertEquals(Blocks.OAK_LOG, server.blockAt(132, 65, 130));
    }
}
