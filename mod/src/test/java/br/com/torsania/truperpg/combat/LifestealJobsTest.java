/*
 * Lia's sword gets all 5 points in the life steal node. She and Rui, who holds a plain diamond
 * sword, each hit the same wolf from 10 health. Only Lia should end above 10.
 */
package br.com.torsania.truperpg.combat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.torsania.truperpg.SiteTestServer;
import br.com.torsania.truperpg.network.TrupePayloads;
import java.nio.file.Path;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Lifesteal from the start: a sword with life steal nodes heals its wielder by a share of the damage dealt. */
class LifestealJobsTest {
    @Test
    void lifeStealNodesHealTheAttacker(@TempDir Path dir) throws Exception {
        try (SiteTestServer s = SiteTestServer.start(dir)) {
            s.joinHolding("Lia", "minecraft:diamond_sword");
            // Operator rights let Lia run addnivel, which gives the sword the 5 points that are
            // spent next.
            s.console.run("join Rui", "give Rui minecraft:diamond_sword 1", "op Lia", "Lia: /trupe addnivel 5");
            s.send("Lia", new TrupePayloads.EvolutionActionPayload("unlock", "inv:0", "evolution_life_steal:1", 5));
            s.onServer(() -> {
                // Both start below full health, so any heal from the hit can show.
                s.player("Lia").setHealth(10.0F);
                s.player("Rui").setHealth(10.0F);
            });
            String wolf = s.spawn("minecraft:wolf", 50, 64, 50);
            s.console.run("tick 1");
            s.console.run("hit Lia " + wolf, "hit Rui " + wolf, "tick 2");
            float lia = s.onServer(c -> s.player("Lia").getHealth());
            float rui = s.onServer(c -> s.player("Rui").getHealth());
            assertTrue(lia > 10.0F, "Lia " + lia);
            // Rui hits with no nodes, so his health staying at exactly 10 shows the heal comes
            // from the nodes and not from the hit itself.
            assertEquals(10.0F, rui);
        }
    }
}
