package br.com.torsania.truperpg.content.classreset;

import static org.junit.jupiter.api.Assertions.assertEquals;

import br.com.torsania.truperpg.playerclass.ClassTestSite;
import br.com.torsania.truperpg.rpg.PlayerRpgLocalStore;
import com.google.gson.JsonObject;
import java.nio.file.Path;
import java.sql.SQLException;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The race and class reset items: used on the server, they reset through RpgService and one is spent. */
class ClassResetItemsTest {
    @TempDir
    static Path dir;
    static ClassTestSite t;

    @BeforeAll
    static void start() throws Exception {
        t = new ClassTestSite(dir, false, "Rui", "Sol");
    }

    @AfterAll
    static void stop() {
        t.close();
    }

    static JsonObject row(String name) {
        return t.onServer(c -> {
            try {
                return PlayerRpgLocalStore.loadRowForClass(t.player(name).getUUID());
            } catch (SQLException e) {
                throw new IllegalStateException(e);
            }
        });
    }

    static String str(JsonObject row, String key) {
        return row.has(key) && !row.get(key).isJsonNull() ? row.get(key).getAsString() : "";
    }

    static void chooseAndUse(String name, String item) {
        t.console.run("join " + name, "tick 2");
        t.rpg(name, "select_race", "elfos");
        t.rpg(name, "select_line", "elfos-arco");
        t.console.run("tick 5", "give " + name + " " + item + " 2", "use " + name, "tick 5");
    }

    @Test
    void resetRacaClearsTheRaceAndIsSpent() {
        chooseAndUse("Rui", "truperpg:reset_raca");
        JsonObject row = row("Rui");
        assertEquals("", str(row, "class_race_id"));
        assertEquals("", str(row, "class_line_id"));
        assertEquals(1, (int) t.onServer(c -> t.player("Rui").getMainHandItem().getCount()));
    }

    @Test
    void resetClasseKeepsTheRaceAndIsSpent() {
        chooseAndUse("Sol", "truperpg:reset_classe");
        JsonObject row = row("Sol");
        assertEquals("elfos", str(row, "class_race_id"));
        assertEquals("", str(row, "class_line_id"));
        assertEquals(0, row.get("class_tier").getAsInt());
        assertEquals(1, (int) t.onServer(c -> t.player("Sol").getMainHandItem().getCount()));
    }
}
