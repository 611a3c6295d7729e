package br.com.torsania.truperpg;

import static org.junit.jupiter.api.Assertions.fail;

import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;
import java.util.function.Supplier;

import net.minecraft.server.dedicated.ServerConsole;
import net.minecraft.server.level.ServerPlayer;

import trupesite.TrupeSite;

/**
 * The site stand-in started on a free loopback port, then the mod started through TestServer with apiUrl and
 * apiToken pointing at it; start returns once the initial sync is over and the gameplay services run (what a player
 * joining a real server meets). close() stops both.
 */
public final class SiteTestServer implements AutoCloseable {
    public final TrupeSite site = new TrupeSite();
    public final ServerConsole console;
    public final String apiUrl;
    public final String apiToken;

    private SiteTestServer(Path serverDir, JsonObject seed, boolean client, String... configLines) throws IOException {
        apiToken = seed.get("token").getAsString();
        apiUrl = "http://127.0.0.1:" + site.start(0, apiToken, seed);
        String[] lines = new String[configLines.length + 2];
        lines[0] = "apiUrl = \"" + apiUrl + "\"";
        lines[1] = "apiToken = \"" + apiToken + "\"";
        System.arraycopy(configLines, 0, lines, 2, configLines.length);
        try {
            console = TestServer.start(serverDir, client, lines);
        } catch (IOException | RuntimeException e) {
            site.stop();
            throw e;
        }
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

    public ServerPlayer player(String name) {
        return console.getServer().getPlayerList().getPlayerByName(name);
    }

    /** Runs the lines and returns what receiver got from them. */
    public List<String> run(String receiver, String... lines) {
        int seen = console.printed(receiver).size();
        console.run(lines);
        List<String> all = console.printed(receiver);
        return all.subList(Math.min(seen, all.size()), all.size());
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
        AtomicReference<T> value = new AtomicReference<>();
        console.getServer().runAndWait(() -> value.set(read.get()));
        return value.get();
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
