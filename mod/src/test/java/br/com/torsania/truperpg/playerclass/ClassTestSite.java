package br.com.torsania.truperpg.playerclass;

import static org.junit.jupiter.api.Assertions.fail;

import br.com.torsania.truperpg.TestServer;
import com.google.gson.JsonObject;
import io.netty.buffer.Unpooled;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Function;
import java.util.function.Predicate;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.dedicated.ServerConsole;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.handling.IPayloadHandler;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;
import trupesite.TrupeSite;

/** The site stand-in with linked accounts for the given players, the server pointed at it, and client payloads. */
public final class ClassTestSite implements AutoCloseable {
    public final TrupeSite site = new TrupeSite();
    public final ServerConsole console;

    public ClassTestSite(Path dir, boolean client, String... linkedPlayers) throws IOException {
        JsonObject seed = TrupeSite.seedFromClasspath();
        int id = 100;
        for (String name : linkedPlayers) {
            JsonObject account = new JsonObject();
            account.addProperty("id", id++);
            account.addProperty("username", name.toLowerCase() + "site");
            account.addProperty("role", "member");
            account.addProperty("coins", 1000);
            account.addProperty("verified", true);
            account.addProperty("discord_id", "9100000000000" + id);
            account.addProperty("minecraft_uuid", UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)).toString());
            account.addProperty("minecraft_username", name);
            seed.getAsJsonArray("accounts").add(account);
        }
        int port = site.start(0, null, seed);
        console = TestServer.start(dir, client, "apiUrl = \"http://127.0.0.1:" + port + "\"",
                "apiToken = \"" + seed.get("token").getAsString() + "\"");
    }

    public ServerPlayer player(String name) {
        return console.getServer().getPlayerList().getPlayerByName(name);
    }

    /** What the player's client sends: through the payload's codec to its registered server handler. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void send(String name, CustomPacketPayload payload) {
        console.getServer().runAndWait(() -> {
            PayloadRegistrar.Registration<?> registration = console.getLoader().payloads().get(payload.type());
            RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer(), console.getServer().registryAccess());
            StreamCodec codec = registration.codec();
            codec.encode(buf, payload);
            CustomPacketPayload decoded = (CustomPacketPayload) codec.decode(buf);
            ServerPlayer player = player(name);
            ((IPayloadHandler) registration.handler()).handle(decoded, new IPayloadContext() {
                @Override
                public Player player() {
                    return player;
                }

                @Override
                public CompletableFuture<Void> enqueueWork(Runnable task) {
                    task.run();
                    return CompletableFuture.completedFuture(null);
                }
            });
        });
    }

    public void rpg(String name, String action, String stat) {
        send(name, new br.com.torsania.truperpg.network.TrupePayloads.RpgActionPayload(action, stat, 0));
    }

    /** Ticks until a line printed to receiver after the first skip lines matches, at most 200 ticks. */
    public String await(String receiver, int skip, Predicate<String> match) {
        for (int tick = 0; tick < 200; tick++) {
            var lines = console.printed(receiver);
            for (String line : lines.subList(Math.min(skip, lines.size()), lines.size())) {
                if (match.test(line)) {
                    return line;
                }
            }
            console.run("tick 1");
        }
        return fail("Nothing matched for " + receiver + ": " + console.printed(receiver));
    }

    public <T> T onServer(Function<ServerConsole, T> read) {
        AtomicReference<T> value = new AtomicReference<>();
        console.getServer().runAndWait(() -> value.set(read.apply(console)));
        return value.get();
    }

    @Override
    public void close() {
        console.close();
        site.stop();
    }
}
