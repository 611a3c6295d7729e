/*
 * Checks /trupe wiki and the wiki screen's action requests against the seeded site, with Alex as
 * the only player. act sends a WikiActionPayload as Alex and returns the reply line that starts
 * with RESULT. The tests compare that line's ok, message, view and json fields as they are
 * printed.
 */
package br.com.torsania.truperpg.wiki;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.torsania.truperpg.SiteTestServer;
import br.com.torsania.truperpg.network.TrupePayloads;

import java.io.IOException;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** /trupe wiki and the wiki screen's detail and topic requests against the site stand-in (seed: wiki "guia", topic "niveis"). */
class WikiJobsTest {
    @TempDir
    static Path dir;
    static SiteTestServer s;

    @BeforeAll
    static void start() throws IOException {
        s = SiteTestServer.start(dir);
        s.console.run("join Alex", "tick 2");
    }

    @AfterAll
    static void stop() {
        s.close();
    }

    /**
     * Every wiki reply line starts with this prefix, and act and the assertions match on it.
     */
    private static final String RESULT = "payload truperpg:wiki_action_result {";

    private static String act(String action, String wiki, String topic) {
        return s.request("Alex", new TrupePayloads.WikiActionPayload(action, wiki, topic), RESULT);
    }

    @Test
    void wikiCommandOpensTheCatalog() {
        // Counting Alex's lines already printed lets await look only at output that comes after
        // this command.
        int skip = s.console.printed("Alex").size();
        s.console.run("Alex: /trupe wiki");
        // Waits for the open_wiki payload, whose text carries the catalog with the seeded wiki's
        // slug and title.
        String open = s.await("Alex", skip, 100, line -> line.startsWith("payload truperpg:open_wiki"));
        assertTrue(open.contains("\"slug\":\"guia\"") && open.contains("\"title\":\"Guia do Servidor\""), open);
    }

    @Test
    void detailOfAWiki() {
        String detail = act("detail", "guia", "");
        assertTrue(detail.startsWith(RESULT + "ok=true, message=, view=detail, json={") && detail.contains("Bem-vindo a Trupe Academy."), detail);
    }

    @Test
    void topicOfAWiki() {
        // The action and wiki are given with padding and a capital letter, and the request still
        // succeeds.
        String topic = act(" Topic", " guia ", "niveis");
        assertTrue(topic.startsWith(RESULT + "ok=true, message=, view=topic, json={") && topic.contains("Ganhe XP minerando e lutando."), topic);
    }

    @Test
    void failuresSendTheScreenBackAStep() {
        // A failure sends the screen back one step: an unknown wiki returns to the catalog, and a
        // bad or blank topic returns to the wiki's detail. An unknown action such as "list"
        // returns to the catalog. In every case json is empty.
        assertEquals(RESULT + "ok=false, message=Wiki nao encontrada., view=catalog, json=}", act("detail", "nada", ""));
        assertEquals(RESULT + "ok=false, message=Topico nao encontrado., view=detail, json=}", act("topic", "guia", "nada"));
        assertEquals(RESULT + "ok=false, message=Topico invalido., view=detail, json=}", act("topic", "guia", " "));
        assertEquals(RESULT + "ok=false, message=Acao invalida., view=catalog, json=}", act("list", "guia", ""));
    }
}
