package br.com.torsania.truperpg.rpg;

import static org.junit.jupiter.api.Assertions.fail;

import br.com.torsania.truperpg.TestServer;
import com.google.gson.JsonObject;
import io.netty.buffer.Unpooled;
import java.io.IOException;
import java.nio.file.Path;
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

/** The site stand-in started from its seed (Alex and Steve linked), the server pointed at it, and client payloads. */
public final class RpgTestSite implements AutoCloseable {
    public final TrupeSite site = new TrupeSite();
    public final ServerConsole console;

    public RpgTestSite(Path dir, String... configLines) throws IOException {
        JsonObject seed = TrupeSite.seedFromClasspath();
        int port = site.start(0, null, seed);
        String[] lines = new String[configLines.length + 2];
        lines[0] = "apiUrl = \"http://127.0.0.1:" + port + "\"";
        lines[1] = "apiToken = \"" + seed.get("token").getAsString() + "\"";
        System.arraycopy(configLines, 0, lines, 2, configLines.length);
        console = TestServer.start(dir, lines);
        // The start copies the site's players into SQLite on its own thread: wait for it, then a tick for what follows.
        for (int wait = 0; wait < 200 && Thread.getAllStackTraces().keySet().stream()
                .anyMatch(t -> t.getName().equals("trupe-sqlite-sync")); wait++) {
            console.run("tick 1");
        }
        console.run("tick 2");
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
        console.run("tick 2"); // what the handler sent is printed after the tick that follows
    }

    public void rpg(String name, String action, String stat, int amount) {
        send(name, new br.com.torsania.truperpg.network.TrupePayloads.RpgActionPayload(action, stat, amount));
    }

    public int count(String receiver) {
        return console.printed(receiver).size();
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

    /** The player joins holding a fresh item of the given id in the main hand (the first hotbar slot). */
    public void joinHolding(String name, String itemId) {
        console.run("join " + name, "give " + name + " " + itemId + " 1");
    }

    public net.minecraft.world.item.ItemStack held(String name) {
        return onServer(c -> player(name).getMainHandItem());
    }

    /** Puts a block at the position, then the player breaks it. */
    public void breakNew(String name, net.minecraft.world.level.block.Block block, int x, int y, int z) {
        onServer(c -> c.getServer().overworld().setBlock(new net.minecraft.core.BlockPos(x, y, z), block.defaultBlockState(), 3));
        console.run("break " + name + " " + x + " " + y + " " + z);
    }

    /** Spawns a mob and the player hits it until it is gone (at most 60 hits); its entity id. */
    public String spawnAndKill(String name, String typeId, int x, int z) {
        console.run("spawn " + typeId + " " + x + " 64 " + z);
        String id = console.printed("console").stream().filter(l -> l.startsWith("Summoned new " + typeId + " #"))
                .reduce((a, b) -> b).orElseThrow();
        id = id.substring(id.indexOf('#') + 1);
        for (int hit = 0; hit < 60 && alive(id); hit++) {
            console.run("hit " + name + " " + id);
        }
        String fid = id;
        if (alive(id)) {
            throw new IllegalStateException("survived: " + onServer(c -> { var e = (net.minecraft.world.entity.LivingEntity) c.getServer().overworld().getEntity(Integer.parseInt(fid)); return e.getHealth() + "/" + e.getMaxHealth() + " " + e.isInvulnerable() + " dmg=" + player(name).getAttributeValue(net.minecraft.world.entity.ai.attributes.Attributes.ATTACK_DAMAGE); }) + " " + console.printed("console"));
        }
        return id;
    }

    public boolean alive(String entityId) {
        return onServer(c -> c.getServer().overworld().getEntity(Integer.parseInt(entityId)) != null);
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
