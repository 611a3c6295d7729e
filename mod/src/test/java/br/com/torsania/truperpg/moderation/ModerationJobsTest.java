/*
 * One server shared by all tests talks to the site, and the tests check two things: what each
 * player was sent, such as disconnect lines and toasts, and the rows that end up in the site's
 * bans and reports. Griefer is refused on first join, so that player must already be banned in the
 * site's seed data. Tests that join players make them leave again at the end.
 */
package br.com.torsania.truperpg.moderation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.torsania.truperpg.SiteTestServer;

import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Site bans at the door, /ban and /pardon typed by an op, /report: against the site stand-in, gate off. */
class ModerationJobsTest {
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

    /**
     * Matches the site's ban rows by username, ignoring case.
     */
    private static List<JsonObject> bansOf(String name) {
        return s.rows("bans").stream()
                .filter(ban -> ban.get("minecraft_username").getAsString().equalsIgnoreCase(name)).toList();
    }

    @Test
    void aPlayerBannedOnTheSiteIsRefusedAtTheDoorWithTheBanReason() {
        // s.run returns the lines printed for the named player during the given commands.
        List<String> seen = s.run("Griefer", "join Griefer");
        assertNull(s.player("Griefer"));
        // Joining the lines lets a kick message that spans several lines be checked as one text,
        // including the support link built from apiUrl.
        String kick = String.join("\n", seen);
        assertTrue(kick.startsWith("disconnect: ") && kick.contains("Voce foi banido deste servidor.")
                && kick.contains("Motivo: Griefing") && kick.contains("Banido por: Torsania")
                && kick.contains(s.apiUrl + "/support/tickets/new?type=account"), kick);
    }

    @Test
    void banThenPardonTypedByAnOpKickTheTargetAndRecordBothOnTheSite() {
        s.console.run("join Opal", "op Opal", "join Bob");
        List<String> bob = s.run("Bob", "Opal: /ban Bob xingou no chat");
        assertNull(s.player("Bob"));
        assertTrue(bob.stream().anyMatch(line -> line.startsWith("disconnect: ") && line.contains("Motivo: xingou no chat")
                && line.contains("Banido por: Opal")), bob::toString);
        // The site records the ban some time after the kick, so the test polls for it.
        s.until(100, () -> !bansOf("Bob").isEmpty(), "the site records the ban");
        JsonObject ban = bansOf("Bob").getFirst();
        assertTrue(ban.get("active").getAsBoolean());
        assertEquals("xingou no chat", ban.get("reason").getAsString());
        assertEquals("Opal", ban.get("banned_by").getAsString());
        // Joining again is refused, which shows the ban on the site keeps Bob out as well.
        List<String> again = s.run("Bob", "join Bob");
        assertNull(s.player("Bob"));
        assertTrue(again.stream().anyMatch(line -> line.startsWith("disconnect: ") && line.contains("Voce foi banido")),
                () -> "the site ban keeps Bob out: " + again);

        s.console.run("Opal: /pardon Bob");
        // The pardon marks the same ban row inactive and records who revoked it, so reading the
        // first row again sees the change.
        s.until(100, () -> !bansOf("Bob").getFirst().get("active").getAsBoolean(), "the site revokes the ban");
        assertEquals("Opal", bansOf("Bob").getFirst().get("revoked_by").getAsString());
        // The 5 ticks give the join time to complete before the player is looked up.
        s.console.run("join Bob", "tick 5");
        assertNotNull(s.player("Bob"), "Bob comes back in after the pardon");
        s.console.run("leave Bob", "leave Opal");
    }

    @Test
    void banTypedByAPlayerWithoutPermissionIsNotTheModsToHandle() {
        s.console.run("join Mallory", "join Carl");
        // A player who is not an op issues the same command, and neither a kick nor a site ban
        // follows.
        s.console.run("Mallory: /ban Carl sem motivo", "tick 5");
        assertNotNull(s.player("Carl"));
        assertTrue(bansOf("Carl").isEmpty());
        s.console.run("leave Mallory", "leave Carl");
    }

    @Test
    void reportGoesToTheSiteAndTheReporterIsTold() {
        s.console.run("join Rita");
        List<String> seen = s.run("Rita", "Rita: /report Bob griefou minha casa");
        // The toast confirming the report must be sent with exactly this text.
        assertTrue(seen.contains("payload truperpg:notify_toast {message=Report enviado. A equipe ira analisar.}"), seen::toString);
        JsonObject report = s.rows("reports").stream()
                .filter(r -> r.get("reporter_username").getAsString().equals("Rita")).findFirst().orElseThrow();
        assertEquals("Bob", report.get("reported_username").getAsString());
        assertEquals("griefou minha casa", report.get("reason").getAsString());
        s.console.run("leave Rita");
    }

    @Test
    void aReportTheSiteRefusesShowsTheSitesReason() {
        s.console.run("join Rui");
        // Reporting "rui" in lower case still counts as reporting oneself; the site refuses, and
        // its reason reaches the player as a toast.
        List<String> seen = s.run("Rui", "Rui: /report rui eu mesmo");
        assertTrue(seen.contains("payload truperpg:notify_toast {message=Voce nao pode reportar a si mesmo.}"), seen::toString);
        // Checks the site's raw reports JSON for the quoted name, so no report with Rui in it was
        // stored.
        assertFalse(s.site.state().getAsJsonArray("reports").toString().contains("\"Rui\""));
        s.console.run("leave Rui");
    }
}
