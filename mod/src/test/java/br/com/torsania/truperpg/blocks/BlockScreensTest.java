/*
 * Builds the Nidavellir forge as a player on a server with a client and uses its grill, then
 * places and uses a rune table. The client output must show exactly the two screen lines for these
 * blocks, in that order. Only lines starting with "screen " are compared, so other client output
 * does not matter.
 */
package br.com.torsania.truperpg.blocks;

import static org.junit.jupiter.api.Assertions.assertEquals;

import br.com.torsania.truperpg.SiteTestServer;
import br.com.torsania.truperpg.blocks.nidavellir.ForgeBuild;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import trupesite.TrupeSite;

/** On the player's client, the built forge and the rune table open their screens. */
class BlockScreensTest {
    @Test
    void theForgeAndTheRuneTableOpenTheirScreens(@TempDir Path dir) throws Exception {
        try (SiteTestServer t = SiteTestServer.start(dir, TrupeSite.seedFromClasspath(), true)) {
            BlockPos corner = new BlockPos(2, 0, -2);
            // ForgeBuild.lines gives the commands that build the forge from the corner. The grill
            // position is taken from the same corner, so the use hits the grill just built.
            List<String> lines = new ArrayList<>(ForgeBuild.lines("Dev", corner, null));
            lines.add("use Dev " + BlockTestUtil.xyz(ForgeBuild.grill(corner)));
            t.console.run(lines.toArray(String[]::new));
            // Each screen command follows a use, so the two printed screen lines stand for the
            // forge and then the rune table.
            t.console.run("screen", "give Dev truperpg:rune_enchanted_table 1", "place Dev -3 0 0", "use Dev -3 0 0", "screen");

            assertEquals(List.of("screen br.com.torsania.truperpg.client.screen.NidavellirForgeScreen",
                    "screen br.com.torsania.truperpg.client.screen.RuneEnchantedTableScreen"),
                    t.console.printed("client").stream().filter(line -> line.startsWith("screen ")).toList());
        }
    }
}
