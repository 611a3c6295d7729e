package br.com.torsania.truperpg.minions;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.torsania.truperpg.SiteTestServer;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.core.BlockPos;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import trupesite.TrupeSite;

/** The minion's menu as its owner's client shows it: the panel's level, actions and cost, and the upgrade button. */
class MinionScreenTest {
    @Test
    void theScreenShowsTheMinionAndItsButtonAsksForTheUpgrade(@TempDir Path dir) throws Exception {
        try (SiteTestServer t = SiteTestServer.start(dir, TrupeSite.seedFromClasspath(), true)) {
            t.console.run("give Dev truperpg:minion_miner 1", "use Dev 0 -1 -3");
            MinionEntity minion = MinionSetup.find(t, new BlockPos(0, 0, -3));
            t.console.run("interact Dev " + minion.getId(), "screen");
            List<String> shown = t.console.printed("client");
            assertTrue(shown.contains("screen br.com.torsania.truperpg.minions.client.MinionScreen"), shown::toString);
            int level = shown.indexOf("text: Nivel");
            assertEquals(List.of("text: Nivel", "text: 0", "text: Acoes", "text: 0/10",
                    "text: Custo", "text: 0"), shown.subList(level, level + 6));

            // The upgrade button (55x18 at 100, 85 of the 256x256 panel centred in the 427x240 scaled window).
            t.console.run("click 200 85", "tick 2");
            assertTrue(t.console.printed("Dev").stream().anyMatch(line -> line.startsWith("payload truperpg:notify_toast")
                    && line.contains("Sao precisas 10 acoes para evoluir.")), "the server answered the click");
        }
    }
}
