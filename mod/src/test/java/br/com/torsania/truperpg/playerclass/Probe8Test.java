package br.com.torsania.truperpg.playerclass;

import br.com.torsania.truperpg.TestServer;
import br.com.torsania.truperpg.network.TrupePayloads;
import com.google.gson.JsonObject;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.UUID;
import net.minecraft.server.dedicated.ServerConsole;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import trupesite.TrupeSite;

class Probe8Test {
    @Test
    void probe(@TempDir Path dir) throws Exception {
        TrupeSite site = new TrupeSite();
        JsonObject seed = TrupeSite.seedFromClasspath();
        JsonObject dev = new JsonObject();
        dev.addProperty("id", 9); dev.addProperty("username", "devsite"); dev.addProperty("role", "member");
        dev.addProperty("coins", 1000); dev.addProperty("verified", true);
        dev.addProperty("minecraft_uuid", UUID.nameUUIDFromBytes("OfflinePlayer:Dev".getBytes(StandardCharsets.UTF_8)).toString());
        dev.addProperty("minecraft_username", "Dev");
        seed.getAsJsonArray("accounts").add(dev);
        int port = site.start(0, null, seed);
        try (ServerConsole c = TestServer.start(dir, true, "apiUrl = \"http://127.0.0.1:" + port + "\"", "apiToken = \"" + seed.get("token").getAsString() + "\"")) {
            c.run("tick 5");
            c.getServer().execute(() -> ClientPacketDistributor.sendToServer(new TrupePayloads.RpgActionPayload("select_race", "anoes", 0)));
            c.run("tick 10");
            c.getServer().execute(() -> ClientPacketDistributor.sendToServer(new TrupePayloads.RpgActionPayload("select_line", "anoes-guerra", 0)));
            c.run("tick 10", "Dev: /trupe aura", "tick 3", "screen", "give Dev truperpg:mana_crystal 2", "give Dev truperpg:reset_raca", "give Dev truperpg:rune_epic", "give Dev truperpg:rune_chisel_iron", "tick 30", "screen");
            c.run("key key.truperpg.class_ability", "tick 5");
            System.out.println("=====");
            java.nio.file.Files.write(Path.of("/tmp/probe8/p.txt"), c.printed());
        } finally {
            site.stop();
        }
    }
}
