/*
 * Runs one shared test server with a 5-second poll interval and two joined players, then acts on
 * the site side directly. It adds deliveries, queues server commands and posts a ban over HTTP.
 * Each test waits for the poller to act and then checks both sides: the player's printed output or
 * cached mailbox, and the command row the site keeps. awaitCommand polls a command's row in
 * server_commands until its status leaves pending and sent. The tests share the server and its
 * players, so players who get kicked (Troll, Vandal) are not used by the other tests.
 */
package br.com.torsania.truperpg.sync;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.torsania.truperpg.SiteTestServer;
import br.com.torsania.truperpg.TrupeRpg;

import com.google.gson.JsonObject;

import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The poller (pollIntervalSeconds = 5): mailbox refresh of the players online and the commands the site queues. */
class SyncBridgeJobsTest {
    /**
     * Eight seconds at 20 ticks per second is 160 ticks, a little more than one 5-second poll
     * interval, so each wait spans at least one poll.
     */
    private static final int POLL_TICKS = 8 * 20;

    @TempDir
    static Path dir;
    static SiteTestServer s;

    @BeforeAll
    static void start() throws IOException {
        // pollIntervalSeconds = 5 is the setting POLL_TICKS is sized for.
        s = SiteTestServer.start(dir, "pollIntervalSeconds = 5");
        s.console.run("join Alex", "join Troll");
        // Alex's mailbox is loaded at join (one delivery in the seed) before anything new is put in it.
        s.await("Alex", 0, 100, line -> line.contains("Voce tem 1 item na mochila"));
    }

    @AfterAll
    static void stop() {
        s.close();
    }

    /**
     * Fails the test if the status is still pending or sent after POLL_TICKS ticks. Otherwise it
     * returns the row read once more after the wait.
     */
    private static JsonObject awaitCommand(long id) {
        // pending, then sent once the poller has fetched it, then done or failed with the outcome.
        s.until(POLL_TICKS, () -> !List.of("pending", "sent").contains(command(id).get("status").getAsString()),
                "the site hears back on command " + id);
        return command(id);
    }

    /**
     * orElseThrow makes an unknown id fail at once instead of yielding null.
     */
    private static JsonObject command(long id) {
        return s.rows("server_commands").stream()
                .filter(row -> row.get("id").getAsLong() == id).findFirst().orElseThrow();
    }

    @Test
    void aNewMailboxDeliveryComesInWithThePoller() {
        UUID alex = s.player("Alex").getUUID();
        // Checked first, so the match below can only come from a refresh made after the delivery
        // was added.
        assertFalse(TrupeRpg.getMailboxCacheService().getCachedMailboxJson(alex).contains("Presente da equipe"));
        String id = s.site.addDelivery("Alex", "minecraft:apple", 3, "Presente da equipe");
        // The wait matches the new delivery's id rather than its label, so only this delivery
        // satisfies it.
        s.until(POLL_TICKS, () -> TrupeRpg.getMailboxCacheService().getCachedMailboxJson(alex).contains(id), "the poller refreshes the mailbox");
        // The open_mailbox payload must carry the new delivery's id, label and item, which shows
        // that the refreshed cache feeds the mailbox menu.
        String opened = s.run("Alex", "Alex: /trupe mochila").stream().filter(line -> line.startsWith("payload truperpg:open_mailbox"))
                .findFirst().orElseThrow();
        assertTrue(opened.contains("\"id\":\"" + id + "\"") && opened.contains("\"label\":\"Presente da equipe\"")
                && opened.contains("\"minecraft_item\":\"minecraft:apple\""), opened);
    }

    @Test
    void aBanQueuedByTheSiteKicksThePlayerAndIsReportedDone() {
        long id = s.site.queueServerCommand("trupeban Troll flood no chat");
        JsonObject row = awaitCommand(id);
        assertEquals("done", row.get("status").getAsString());
        // The reported output includes the IP the kicked player connected from, which is loopback
        // on this test server.
        assertEquals("Ban Trupe aplicado (kick + IP 127.0.0.1).", row.get("output").getAsString());
        // Two more ticks let the kick take effect before the player is looked up.
        s.console.run("tick 2");
        assertNull(s.player("Troll"));
        String kick = String.join("\n", s.console.printed("Troll"));
        assertTrue(kick.contains("disconnect: TRUPE ACADEMY") && kick.contains("Motivo: flood no chat")
                && kick.contains("Banido por: Painel Trupe"), kick);
    }

    @Test
    void aPlayerBannedOnTheSiteWhileOnlineIsKickedByThePoller() throws Exception {
        // Vandal joins only in this test, so his kick leaves the other tests' players alone.
        s.console.run("join Vandal", "tick 2");
        // The staff bans him on the site's panel.
        HttpResponse<String> answer = HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(s.apiUrl + "/api/mod/bans"))
                .header("Authorization", "Bearer " + s.apiToken)
                .POST(HttpRequest.BodyPublishers.ofString("{\"minecraft_username\":\"Vandal\",\"reason\":\"xray\",\"banned_by\":\"Torsania\"}"))
                .build(), HttpResponse.BodyHandlers.ofString());
        // answer::body builds the failure message only if the assertion fails.
        assertTrue(answer.body().contains("\"ok\":true"), answer::body);
        // Nothing bans Vandal on the server itself, so he can only disappear once the poller reads
        // the site's ban.
        s.until(POLL_TICKS, () -> s.player("Vandal") == null, "the poller kicks Vandal");
        String kick = String.join("\n", s.console.printed("Vandal"));
        assertTrue(kick.contains("Motivo: xray") && kick.contains("Banido por: Torsania"), kick);
    }

    @Test
    void aQueuedCommandThatDoesNotParseIsReportedFailed() {
        long id = s.site.queueServerCommand("naoexiste de jeito nenhum");
        JsonObject row = awaitCommand(id);
        assertEquals("failed", row.get("status").getAsString());
        // The site gets the unparsed command back word for word in the output.
        assertEquals("Comando desconhecido ou incompleto: naoexiste de jeito nenhum", row.get("output").getAsString());
    }

    @Test
    void aQueuedCommandThatThrowsIsReportedFailedWithItsMessage() {
        JsonObject row = awaitCommand(s.site.queueServerCommand("trupe resetrpg Ninguem"));
        assertEquals("failed", row.get("status").getAsString());
        // The thrown exception's own message is what the site stores as output.
        assertEquals("No player was found", row.get("output").getAsString());
    }

    @Test
    void aQueuedCommandRunsQuietlyAndItsRefusalGoesBackToTheSite() {
        // Typed at the console, /mv list prints its list there.
        List<String> typed = s.run("console", "/mv list");
        assertFalse(typed.isEmpty());

        // The console line count is taken here so that since() below returns only lines printed
        // while the queued commands ran.
        int console = s.console.printed("console").size();
        long listed = s.site.queueServerCommand("mv list");
        assertEquals("done", awaitCommand(listed).get("status").getAsString());
        long id = s.site.queueServerCommand("trupe status");
        JsonObject row = awaitCommand(id);
        assertEquals("failed", row.get("status").getAsString());
        // trupe status refuses a source that is not a player, and that refusal is reported to the
        // site.
        assertEquals("Este comando so pode ser usado por jogadores.", row.get("output").getAsString());
        List<String> during = s.since("console", console);
        // No line of the typed /mv list output and no refusal text may reach the console while
        // queued commands run.
        assertTrue(during.stream().noneMatch(line -> typed.contains(line) || line.contains("so pode ser usado")), during::toString);
    }
}
