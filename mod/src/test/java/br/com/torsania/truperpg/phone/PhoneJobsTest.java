/*
 * Steve and Alex join once and the tests share them. Each test sends a phone payload as if from
 * the client and waits for the server's answer on that player's printed lines. s.request sends a
 * payload and waits for the given line, and checks are made on the text it returns. The tests
 * cover opening app screens, refusing an unknown app, and sending the settings together with the
 * wallpaper image.
 */
package br.com.torsania.truperpg.phone;

import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.torsania.truperpg.SiteTestServer;
import br.com.torsania.truperpg.network.TrupePayloads;

import java.io.IOException;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The phone's app and settings requests against the site stand-in (seed: Steve's phone has a wallpaper). */
class PhoneJobsTest {
    @TempDir
    static Path dir;
    static SiteTestServer s;

    @BeforeAll
    static void start() throws IOException {
        s = SiteTestServer.start(dir);
        // The 2 ticks let both joins finish before any request is sent.
        s.console.run("join Steve", "join Alex", "tick 2");
    }

    @AfterAll
    static void stop() {
        s.close();
    }

    @Test
    void appRequestsOpenTheirScreens() {
        // Both names of each app, in any case.
        assertTrue(s.request("Alex", new TrupePayloads.PhoneAppRequestPayload("Perfil"), "payload truperpg:open_profile").contains("alexsite"));
        assertTrue(s.request("Alex", new TrupePayloads.PhoneAppRequestPayload("mailbox"), "payload truperpg:open_mailbox").contains("grant-1"));
        assertTrue(s.request("Alex", new TrupePayloads.PhoneAppRequestPayload("wiki"), "payload truperpg:open_wiki").contains("guia"));
        // The app name " shop " has spaces around it and is still recognised.
        assertTrue(s.request("Alex", new TrupePayloads.PhoneAppRequestPayload(" shop "), "payload truperpg:open_shop").contains("Kit Minerador"));
        // Each request also refreshes the tab list.
        s.request("Alex", new TrupePayloads.PhoneAppRequestPayload("wiki"), "packet ClientboundTabListPacket");
    }

    @Test
    void anUnknownAppIsUnavailable() {
        // An unknown app such as "home" gets a toast in reply instead of a screen.
        s.request("Alex", new TrupePayloads.PhoneAppRequestPayload("home"), "payload truperpg:notify_toast {message=App do celular indisponivel.}");
    }

    @Test
    void settingsComeWithAbsoluteWallpaperUrlAndItsImage() {
        // Counting the lines already printed lets await look only at what this request produces.
        int skip = s.console.printed("Steve").size();
        s.console.sendFromClient("Steve", new TrupePayloads.PhoneSettingsRequestPayload());
        String settings = s.await("Steve", skip, 100, line -> line.startsWith("payload truperpg:phone_settings"));
        assertTrue(settings.contains("\"site_url\":\"" + s.apiUrl + "\"")
                && settings.contains("\"wallpaper_url\":\"" + s.apiUrl + "/uploads/wallpapers/1.png\""), settings);
        String wallpaper = s.await("Steve", skip, 100, line -> line.startsWith("payload truperpg:phone_wallpaper"));
        // "[B" is how Java prints a byte array, so the wallpaper arrives as raw image bytes.
        assertTrue(wallpaper.startsWith("payload truperpg:phone_wallpaper {wallpaperUrl=" + s.apiUrl + "/uploads/wallpapers/1.png, data=[B"), wallpaper);
    }
}
