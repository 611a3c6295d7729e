package br.com.torsania.truperpg.playerclass;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.torsania.truperpg.SiteTestServer;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The class jobs of the game client's keys and HUD: R casts, Shift and the wheel select, mana regenerates and syncs to the HUD. */
class ClassClientJobsTest {
    private static final Pattern MANA = Pattern.compile("rpg_mana_sync \\{current=(\\d+), max=(\\d+)");

    @TempDir
    static Path dir;
    static SiteTestServer t;

    @BeforeAll
    static void start() throws Exception {
        t = SiteTestServer.startArcaneMage(dir, 150);
        // The HUD starts on the empty slot: the first ability is one step down the wheel.
        shiftWheel(-1);
    }

    static void shiftWheel(double amount) {
        t.console.run("sneak Dev on", "scroll " + amount, "tick 2", "sneak Dev off");
    }

    @AfterAll
    static void stop() {
        t.close();
    }

    /** The mana of each HUD sync sent from line from on. */
    static List<int[]> manaSyncs(int from) {
        List<int[]> mana = new ArrayList<>();
        for (String line : t.since("Dev", from)) {
            Matcher m = MANA.matcher(line);
            if (m.find()) {
                mana.add(new int[] {Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2))});
            }
        }
        return mana;
    }

    /** Presses R once the cooldown of an earlier cast has run out; returns the printed line count before it. */
    static int castWithR() {
        t.console.run("tick 60");
        int seen = t.console.printed("Dev").size();
        t.console.run("key key.truperpg.class_ability");
        t.await("Dev", seen, l -> l.contains("ability_used") || l.contains("Poder usado."));
        return seen;
    }

    @Test
    void rCastsTheSelectedAbilityAndSpendsMana() {
        int seen = castWithR();
        assertTrue(manaSyncs(seen).stream().anyMatch(m -> m[0] < m[1]), () -> t.console.printed("Dev").toString());
    }

    @Test
    void shiftAndTheWheelSelectTheNextAbility() {
        String before = t.onServer(c -> ClassAbilitySelectionService.selectedAbilityId(t.player("Dev")));
        shiftWheel(-1);
        String after = t.onServer(c -> ClassAbilitySelectionService.selectedAbilityId(t.player("Dev")));
        shiftWheel(1);
        assertEquals("magos-arcano_fogo", before);
        assertEquals("magos-arcano_vento", after);
    }

    @Test
    void manaRegeneratesAndTheHudIsSynced() {
        int seen = castWithR();
        int spent = manaSyncs(seen).stream().mapToInt(m -> m[0]).min().orElseThrow();
        t.console.run("tick 45");
        List<int[]> after = manaSyncs(seen);
        assertTrue(after.get(after.size() - 1)[0] > spent, () -> spent + " -> " + after.get(after.size() - 1)[0]);
    }
}
