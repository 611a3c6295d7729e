package br.com.torsania.truperpg.doador;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.torsania.truperpg.SiteTestServer;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import trupesite.TrupeSite;

/**
 * A donor against the site stand-in: the test (alone) gives Alex's linked account in the seed a paid plan; Steve's
 * account has a blank (inactive) plan, Notch's a plan without a chat prefix. The donor gets the badge as his name tag
 * (custom name) and in his chat lines.
 */
class DoadorPaidJobsTest {
    @TempDir
    static Path dir;
    static SiteTestServer s;

    @BeforeAll
    static void start() throws IOException {
        JsonObject seed = TrupeSite.seedFromClasspath();
        giveDoador(seed, "Alex", "vip", "VIP", "[VIP]");
        // No chat prefix from the site: the badge is the label in brackets.
        giveDoador(seed, "Notch", "ouro", "Ouro", null);
        // A blank plan is no active plan.
        giveDoador(seed, "Steve", "", "VIP", "[VIP]");
        s = SiteTestServer.start(dir, seed, false);
        s.console.run("join Alex", "join Steve", "join Notch");
        s.await("Alex", 0, 100, line -> line.equals("payload truperpg:notify_toast {message=Doador VIP ativo}"));
        s.await("Notch", 0, 100, line -> line.equals("payload truperpg:notify_toast {message=Doador Ouro ativo}"));
        s.console.run("tick 2");
    }

    private static void giveDoador(JsonObject seed, String player, String plan, String label, String chatPrefix) {
        for (JsonElement account : seed.getAsJsonArray("accounts")) {
            JsonObject a = account.getAsJsonObject();
            if (a.get("minecraft_username").isJsonPrimitive() && player.equals(a.get("minecraft_username").getAsString())) {
                JsonObject doador = new JsonObject();
                doador.addProperty("plan", plan);
                doador.addProperty("label", label);
                doador.addProperty("chat_prefix", chatPrefix);
                doador.addProperty("name_color", "#FFAA00");
                a.add("doador", doador);
            }
        }
    }

    @AfterAll
    static void stop() {
        s.close();
    }

    @Test
    void donorGetsTheBadgeAsNameTag() {
        assertEquals("[VIP] Alex", s.onServer(() -> s.player("Alex").getCustomName().getString()));
        assertTrue(s.onServer(() -> s.player("Alex").isCustomNameVisible()));
        assertEquals("[Ouro] Notch", s.onServer(() -> s.player("Notch").getCustomName().getString()));
        // A linked account without an active plan keeps no tag.
        assertNull(s.onServer(() -> s.player("Steve").getCustomName()));
        assertFalse(s.console.printed("Steve").contains("payload truperpg:notify_toast {message=Doador VIP ativo}"));
    }

    @Test
    void donorChatLineCarriesTheBadge() {
        List<String> steve = s.run("Steve", "Alex: oi", "Steve: ola", "tick 2");
        assertTrue(steve.contains("chat: [E] [VIP] <Alex> oi"), steve::toString);
        assertTrue(steve.contains("chat: [E] <Steve> ola"), steve::toString);
    }
}
