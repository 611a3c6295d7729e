/*
 * Rui and Sol each get the same elfos race and elfos-arco line. Each then uses one of two reset
 * items. The test reads the class row back from the site and checks that one item stays in hand.
 */
package br.com.torsania.truperpg.content.classreset;

import static org.junit.jupiter.api.Assertions.assertEquals;

import br.com.torsania.truperpg.SiteTestServer;
import br.com.torsania.truperpg.playerclass.ClassRows;
import com.google.gson.JsonObject;
import java.nio.file.Path;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The race and class reset items: used on the server, they reset through RpgService and one is spent. */
class ClassResetItemsTest {
    @TempDir
    static Path dir;
    static SiteTestServer t;

    @BeforeAll
    static void start() throws Exception {
        // The seed links both player names the tests use, so their class rows are stored on the
        // site.
        t = SiteTestServer.start(dir, SiteTestServer.seedLinking("Rui", "Sol"), false);
    }

    @AfterAll
    static void stop() {
        t.close();
    }

    /**
     * Gives 2 of the item, so a single use leaves a count of 1 in the main hand, as both tests
     * check.
     */
    static void chooseAndUse(String name, String item) {
        t.console.run("join " + name, "tick 2");
        t.rpg(name, "select_race", "elfos", 0);
        t.rpg(name, "select_line", "elfos-arco", 0);
        t.console.run("tick 5", "give " + name + " " + item + " 2", "use " + name, "tick 5");
    }

    @Test
    void resetRacaClearsTheRaceAndIsSpent() {
        chooseAndUse("Rui", "truperpg:reset_raca");
        JsonObject row = ClassRows.row(t, "Rui");
        // A race reset also empties the line id, since the line belongs to the race.
        assertEquals("", ClassRows.str(row, "class_race_id"));
        assertEquals("", ClassRows.str(row, "class_line_id"));
        assertEquals(1, (int) t.onServer(c -> t.player("Rui").getMainHandItem().getCount()));
    }

    @Test
    void resetClasseKeepsTheRaceAndIsSpent() {
        chooseAndUse("Sol", "truperpg:reset_classe");
        JsonObject row = ClassRows.row(t, "Sol");
        // A class reset keeps the race but clears the line, and the tier returns to 0.
        assertEquals("elfos", ClassRows.str(row, "class_race_id"));
        assertEquals("", ClassRows.str(row, "class_line_id"));
        assertEquals(0, row.get("class_tier").getAsInt());
        assertEquals(1, (int) t.onServer(c -> t.player("Sol").getMainHandItem().getCount()));
    }
}
