package br.com.torsania.truperpg;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.file.Path;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** /trupe link and /trupe status against the site stand-in (seed: code TRUPE1 for the unlinked account bobsite). */
class AccountLinkJobsTest {
    @TempDir
    static Path dir;
    static SiteTestServer s;

    @BeforeAll
    static void start() throws IOException {
        s = SiteTestServer.start(dir);
    }

    @AfterAll
    static void stop() {
        s.close();
    }

    private static String toast(String message) {
        return "payload truperpg:notify_toast {message=" + message + "}";
    }

    /** The action bar messages among what a player got (the tab list and syncs come at their own times). */
    private static List<String> toasts(List<String> seen) {
        return seen.stream().filter(line -> line.startsWith("payload truperpg:notify_toast")).toList();
    }

    @Test
    void linkWithAGoodCodeThenAWrongOne() {
        s.console.run("join Bob", "tick 2");
        // Typed in lower case: the code is upper-cased before it goes to the site.
        int before = s.console.printed("Bob").size();
        s.console.run("Bob: /trupe link trupe1");
        // The site is asked off the server thread; its answer comes on a later tick.
        s.await("Bob", before, 100, line -> line.equals(toast("Conta vinculada! Site: bobsite")));
        // The tab list is refreshed with the new link once the site answers.
        s.await("Bob", before, 100, line -> line.startsWith("packet ClientboundTabListPacket") && line.contains("Site: bobsite"));
        JsonObject bobsite = s.rows("accounts").stream()
                .filter(a -> a.get("username").getAsString().equals("bobsite")).findFirst().orElseThrow();
        assertEquals("Bob", bobsite.get("minecraft_username").getAsString());

        int seen = s.console.printed("Bob").size();
        s.console.run("Bob: /trupe link ZZZZZZ");
        s.await("Bob", seen, 100, line -> line.equals(toast("Codigo invalido ou expirado.")));
        List<String> wrong = s.since("Bob", seen);
        assertTrue(Collections.indexOfSubList(toasts(wrong), List.of(toast("Vinculando conta..."), toast("Codigo invalido ou expirado."))) >= 0,
                wrong::toString);
        s.console.run("leave Bob");
    }

    @Test
    void aCodeShorterThanSixIsRefusedWithoutAskingTheSite() {
        s.console.run("join Curto", "tick 2");
        List<String> seen = s.run("Curto", "Curto: /trupe link ab12");
        assertTrue(toasts(seen).contains(toast("Codigo invalido. Gere um novo em " + s.apiUrl + "/profile/minecraft")), seen::toString);
        assertFalse(toasts(seen).contains(toast("Vinculando conta...")), seen::toString);
        s.console.run("leave Curto");
    }

    @Test
    void statusOfALinkedPlayer() {
        s.console.run("join Alex", "tick 2");
        int seen = s.console.printed("Alex").size();
        s.console.run("Alex: /trupe status");
        s.await("Alex", seen, 100, line -> line.equals(toast("Vinculado ao site como \"alexsite\" (MC: Alex)")));
        s.console.run("leave Alex");
    }

    @Test
    void statusOfAnUnlinkedPlayerTellsHowToLink() {
        s.console.run("join Zed", "tick 2");
        int seen = s.console.printed("Zed").size();
        s.console.run("Zed: /trupe status");
        s.await("Zed", seen, 100, line -> line.equals(toast("Conta nao vinculada. Gere um codigo em " + s.apiUrl
                + "/profile/minecraft e use /trupe link <codigo>")));
        s.console.run("leave Zed");
    }
}
