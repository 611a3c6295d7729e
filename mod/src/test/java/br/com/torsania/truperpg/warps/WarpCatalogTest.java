/*
 * Checks how the warp catalog is rebuilt from world/trupe/warps.json when Alex runs /warpadmin
 * reload on one shared server. reloadWith writes the file and then triggers the reload. describe
 * renders a warp's slot, icon, name, destination and cooldown as one string, or "none". The tests
 * cover a file that does not parse, a value of the wrong type, extra warps mixed with bundled
 * ones, and two warps on one slot.
 */
package br.com.torsania.truperpg.warps;

import static org.junit.jupiter.api.Assertions.assertEquals;

import br.com.torsania.truperpg.SiteTestServer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** How the warp catalog reads warps.json on /warpadmin reload: defaults, bundled warps, extras and slots. */
class WarpCatalogTest {
    @TempDir
    static Path dir;
    static SiteTestServer t;

    @BeforeAll
    static void start() throws Exception {
        t = SiteTestServer.start(dir);
        // Alex runs the reload commands and is made op first.
        t.console.run("join Alex", "op Alex", "tick 2");
    }

    @AfterAll
    static void stop() {
        t.close();
    }

    static void reloadWith(String json) throws Exception {
        // The whole file is overwritten on each call. The server is shared, so each test writes
        // the complete file it needs.
        Files.writeString(dir.resolve("world/trupe/warps.json"), json, StandardCharsets.UTF_8);
        t.run("Alex", "Alex: /warpadmin reload");
    }

    static String describe(String id) {
        return WarpService.get().catalog().byId(id)
                .map(w -> w.slot() + " " + w.icon() + " " + w.name() + " " + w.destination() + " " + w.cooldownSeconds())
                .orElse("none");
    }

    @Test
    void aFileThatDoesNotParseGivesTheNineDefaultWarps() throws Exception {
        // Truncated JSON makes the catalog fall back to its nine defaults.
        reloadWith("{\"warps\": [ {\"id\": ");
        assertEquals(9, WarpService.get().catalog().warps().size());
        assertEquals("4 truperpg:warp_spawn Warp Spawn e:overworld:-17454.5,-40,-235397.5 3", describe("spawn"));
    }

    @Test
    void aFileWithABadValueIsLeftAsItIs() throws Exception {
        // slot holds a string where a number is expected.
        String typo = "{\"warps\":[{\"id\":\"mine\",\"slot\":\"x\",\"destination\":\"w:mine\"}]}";
        reloadWith(typo);
        // The file on disk is not rewritten, so its content stays exactly as written.
        assertEquals(typo, Files.readString(dir.resolve("world/trupe/warps.json"), StandardCharsets.UTF_8));
    }

    @Test
    void anExtraWarpTakesDefaultsAndTheMissingBundledWarpsComeBack() throws Exception {
        // The id Mine is found below under mine, while its icon keeps Mine.
        reloadWith("{\"warps\":[{\"id\":\"Mine\",\"slot\":23,\"destination\":\"w:mine\"},"
                + "{\"id\":\"spawn\",\"slot\":5,\"name\":\"Inicio\",\"destination\":\"e:overworld:1,2,3\",\"cooldown\":0}]}");
        // 10 is the two warps given plus the eight other defaults restored.
        assertEquals(10, WarpService.get().catalog().warps().size());
        assertEquals("23 truperpg:warp_Mine Mine w:mine 3", describe("mine"));
        assertEquals("5 truperpg:warp_spawn Inicio e:overworld:1,2,3 0", describe("spawn"));
        // banco is not in the file and comes back with its default values.
        assertEquals("0 truperpg:warp_banco Warp Banco e:overworld:-17442.5,-39,-235347.441 3", describe("banco"));
    }

    @Test
    void theLaterOfTwoWarpsOnOneSlotIsTheOneInTheMenu() throws Exception {
        reloadWith("{\"warps\":[{\"id\":\"first\",\"slot\":24},{\"id\":\"second\",\"slot\":24}]}");
        // second, listed later, is the warp that holds slot 24.
        assertEquals("second", WarpService.get().catalog().bySlot(24).orElseThrow().id());
    }
}
