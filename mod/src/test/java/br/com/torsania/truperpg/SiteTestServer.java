package br.com.torsania.truperpg;

import static org.junit.jupiter.api.Assertions.fail;

import br.com.torsania.truperpg.moblevel.MobLevelSqliteStore;
import br.com.torsania.truperpg.moblevel.MobLevelStartupPurge;
import br.com.torsania.truperpg.network.TrupePayloads;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.sql.SQLException;
import java.util.List;
import java.util.UUID;
import java.util.function.BooleanSupplier;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.dedicated.ServerConsole;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;

import trupesite.TrupeSite;

/**
 * The site stand-in started on a free loopback port, then the mod started through TestServer with apiUrl and
 * apiToken pointing at it; start returns once the initial sync is over and the gameplay services run (what a player
 * joining a real server meets). close() stops both.
 */
public final class SiteTestServer implements AutoCloseable {
    public final TrupeSite site = new TrupeSite();
    public ServerConsole console;
    public final String apiUrl;
    public final String apiToken;
    private final Path serverDir;
    private final String[] lines;

    private SiteTestServer(Path serverDir, JsonObject seed, boolean client, String... configLines) throws IOException {
        apiToken = seed.get("token").getAsString();
        apiUrl = "http://127.0.0.1:" + site.start(0, apiToken, seed);
        String[] lines = new String[configLines.length + 2];
        lines[0] = "apiUrl = \"" + apiUrl + "\"";
        lines[1] = "apiToken = \"" + apiToken + "\"";
        System.arraycopy(configLines, 0, lines, 2, configLines.length);
        this.serverDir = serverDir;
        this.lines = lines;
        try {
            console = TestServer.start(serverDir, client, lines);
        } catch (IOException | RuntimeException e) {
            site.stop();
            throw e;
        }
        awaitServices();
    }

    private void awaitServices() {
        for (int tick = 0; tick < 200 && TrupeRpg.getSyncBridgeService() == null; tick++) {
            console.run("tick 1");
        }
        if (TrupeRpg.getSyncBridgeService() == null) {
            close();
            fail("The gameplay services did not start within 200 ticks");
        }
    }

    /** From the seed in stubs (stubs/src/main/resources/site-seed.json). */
    public static SiteTestServer start(Path serverDir, String... configLines) throws IOException {
        return new SiteTestServer(serverDir, TrupeSite.seedFromClasspath(), false, configLines);
    }

    /** From a seed of the caller's (e.g. TrupeSite.seedFromClasspath() with rows added); with client, --client. */
    public static SiteTestServer start(Path serverDir, JsonObject seed, boolean client, String... configLines)
            throws IOException {
        return new SiteTestServer(serverDir, seed, client, configLines);
    }

    /**
     * A first start of a new world runs the mob level migration, which discards every hostile mob for 15 s: this
     * start records it as done and starts the world again, so the mobs a test spawns stay. With client, --client.
     */
    public static SiteTestServer startWithoutMobPurge(Path serverDir, boolean client) throws IOException {
        return startWithoutMobPurge(serverDir, TrupeSite.seedFromClasspath(), client);
    }

    /** As above, from a seed of the caller's. */
    public static SiteTestServer startWithoutMobPurge(Path serverDir, JsonObject seed, boolean client) throws IOException {
        SiteTestServer server = start(serverDir, seed, false);
        server.onServer(() -> {
            try {
                MobLevelSqliteStore.markStartupPurgeComplete(MobLevelStartupPurge.PURGE_VERSION);
            } catch (SQLException error) {
                throw new IllegalStateException(error);
            }
        });
        server.restart(client);
        return server;
    }

    /**
     * A --client start, past the mob purge, where Dev, linked, takes the class line magos-arcano at the RPG level given
     * and evolves it.
     */
    public static SiteTestServer startArcaneMage(Path serverDir, int level) throws IOException {
        SiteTestServer server = startWithoutMobPurge(serverDir, seedLinking("Dev"), true);
        server.rpg("Dev", "select_race", "magos", 0);
        server.rpg("Dev", "select_line", "magos-arcano", 0);
        server.console.run("/trupe addnivel rpg Dev " + level, "tick 2");
        int seen = server.console.printed("Dev").size();
        server.rpg("Dev", "evolve_class", "", 0);
        server.await("Dev", seen, l -> l.contains("message=Tier de classe sincronizado."));
        server.console.run("tick 5");
        return server;
    }

    /** The seed in stubs with a member account (1000 coins) linked to each of the offline players named. */
    public static JsonObject seedLinking(String... players) throws IOException {
        JsonObject seed = TrupeSite.seedFromClasspath();
        int id = 100;
        for (String name : players) {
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
        return seed;
    }

    /** Stops the server and starts it again on the same world, against the same site; with client, --client. */
    public void restart(boolean client) throws IOException {
        console.close();
        console = TestServer.start(serverDir, client, lines);
        awaitServices();
    }

    /** The item's registry id, e.g. minecraft:diamond. */
    public static String id(ItemStack stack) {
        return BuiltInRegistries.ITEM.getKey(stack.getItem()).toString();
    }

    /** What the player's client sends (ServerConsole.sendFromClient), then 2 ticks, after which what the handler sent is printed. */
    public void send(String name, CustomPacketPayload payload) {
        console.sendFromClient(name, payload);
        console.run("tick 2");
    }

    /** Sends the client payload and waits for the first line starting with prefix that the player gets after it (100 ticks). */
    public String request(String name, CustomPacketPayload payload, String prefix) {
        int skip = console.printed(name).size();
        console.sendFromClient(name, payload);
        return await(name, skip, 100, line -> line.startsWith(prefix));
    }

    /** The RPG screen's action, as the client sends it. */
    public void rpg(String name, String action, String stat, int amount) {
        send(name, new TrupePayloads.RpgActionPayload(action, stat, amount));
    }

    public ServerPlayer player(String name) {
        return TestServer.player(console, name);
    }

    /** Runs the lines and returns what receiver got from them. */
    public List<String> run(String receiver, String... lines) {
        int seen = console.printed(receiver).size();
        console.run(lines);
        return since(receiver, seen);
    }

    /** What receiver got after its first seen lines. */
    public List<String> since(String receiver, int seen) {
        List<String> all = console.printed(receiver);
        return all.subList(Math.min(seen, all.size()), all.size());
    }

    /** Whether a line contains text. */
    public static boolean has(List<String> lines, String text) {
        return lines.stream().anyMatch(l -> l.contains(text));
    }

    /** Ticks until a line printed to receiver after the first skip lines matches, at most maxTicks ticks. */
    public String await(String receiver, int skip, int maxTicks, Predicate<String> match) {
        for (int tick = 0; tick <= maxTicks; tick++) {
            List<String> lines = console.printed(receiver);
            for (String line : lines.subList(Math.min(skip, lines.size()), lines.size())) {
                if (match.test(line)) {
                    return line;
                }
            }
            if (tick < maxTicks) {
                console.run("tick 1");
            }
        }
        return fail("Nothing matched for " + receiver + ": " + console.printed(receiver));
    }

    /** await at most 200 ticks. */
    public String await(String receiver, int skip, Predicate<String> match) {
        return await(receiver, skip, 200, match);
    }

    /** The player joins holding a fresh item of the given id in the main hand (the first hotbar slot). */
    public void joinHolding(String name, String itemId) {
        console.run("join " + name, "give " + name + " " + itemId + " 1");
    }

    /** Puts count of the item in the player's main hand, in place of what was there. */
    public void hold(String name, Item item, int count) {
        onServer(() -> player(name).setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(item, count)));
    }

    /** Sets the player's position in its level. */
    public void moveTo(String name, double x, double y, double z) {
        onServer(() -> player(name).setPos(x, y, z));
    }

    public ItemStack held(String name) {
        return onServer(() -> player(name).getMainHandItem());
    }

    /** Puts the block's default state at the overworld position. */
    public void setBlock(int x, int y, int z, Block block) {
        onServer(() -> console.getServer().overworld().setBlock(new BlockPos(x, y, z), block.defaultBlockState(), Block.UPDATE_ALL));
    }

    /** The block at the overworld position. */
    public Block blockAt(int x, int y, int z) {
        return onServer(() -> console.getServer().overworld().getBlockState(new BlockPos(x, y, z)).getBlock());
    }

    /** Puts a block at the position, then the player breaks it. */
    public void breakNew(String name, Block block, int x, int y, int z) {
        setBlock(x, y, z, block);
        console.run("break " + name + " " + x + " " + y + " " + z);
    }

    /** Spawns a mob and the player hits it until it is dead (at most 60 hits); its entity id. */
    public String spawnAndKill(String name, String typeId, int x, int z) {
        String id = spawn(typeId, x, 64, z);
        for (int hit = 0; hit < 60 && alive(id); hit++) {
            console.run("hit " + name + " " + id);
        }
        if (alive(id)) {
            throw new IllegalStateException("survived: " + onServer(() -> { var e = (LivingEntity) console.getServer().overworld().getEntity(Integer.parseInt(id)); return e.getHealth() + "/" + e.getMaxHealth() + " " + e.isInvulnerable() + " dmg=" + player(name).getAttributeValue(Attributes.ATTACK_DAMAGE); }) + " " + console.printed("console"));
        }
        return id;
    }

    /** Spawns an entity of the type at the position; its entity id (see TestServer.spawn). */
    public String spawn(String typeId, int x, int y, int z) {
        return TestServer.spawn(console, typeId, x, y, z);
    }

    public boolean alive(String entityId) {
        return onServer(() -> {
            var entity = console.getServer().overworld().getEntity(Integer.parseInt(entityId));
            return entity != null && entity.isAlive();
        });
    }

    /** The rows of the site stand-in's table, as it holds them now. */
    public List<JsonObject> rows(String table) {
        return site.state().getAsJsonArray(table).asList().stream().map(JsonElement::getAsJsonObject).toList();
    }

    /** The coins the site holds for the account with the site username. */
    public double coins(String username) {
        for (var account : site.state().getAsJsonArray("accounts")) {
            if (account.getAsJsonObject().get("username").getAsString().equals(username)) {
                return account.getAsJsonObject().get("coins").getAsDouble();
            }
        }
        throw new AssertionError(username);
    }

    /** Ticks until done holds (checked off the server thread, e.g. on site.state()), at most maxTicks ticks. */
    public void until(int maxTicks, BooleanSupplier done, String what) {
        for (int tick = 0; !done.getAsBoolean(); tick++) {
            if (tick >= maxTicks) {
                fail("Not within " + maxTicks + " ticks: " + what);
            }
            console.run("tick 1");
        }
    }

    /** Reads a value on the server thread. */
    public <T> T onServer(Supplier<T> read) {
        return TestServer.onServer(console, read);
    }

    /** Reads a value on the server thread, given the console. */
    public <T> T onServer(Function<ServerConsole, T> read) {
        return onServer(() -> read.apply(console));
    }

    /** Runs the task on the server thread. */
    public void onServer(Runnable task) {
        console.getServer().runAndWait(task);
    }

    @Override
    public void close() {
        try {
            console.close();
        } finally {
            site.stop();
        }
    }
}
