package br.com.torsania.truperpg.world;

import static org.junit.jupiter.api.Assertions.fail;

import br.com.torsania.truperpg.TestServer;
import com.google.gson.JsonObject;
import java.io.IOException;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Function;
import java.util.function.Predicate;
import net.minecraft.server.dedicated.ServerConsole;
import net.minecraft.server.level.ServerPlayer;
import trupesite.TrupeSite;

/**
 * The site stand-in (so the login sync has the RPG config it needs) and the server pointed at it, for the tests of
 * worlds, regions, warps, boss bars, name tags and cosmetic armor.
 */
public final class WorldTestSite implements AutoCloseable {
    public final TrupeSite site = new TrupeSite();
    public final ServerConsole console;

    public WorldTestSite(Path dir, boolean client, String... configLines) throws IOException {
        JsonObject seed = TrupeSite.seedFromClasspath();
        int port = site.start(0, null, seed);
        String[] lines = new String[configLines.length + 2];
        lines[0] = "apiUrl = \"http://127.0.0.1:" + port + "\"";
        lines[1] = "apiToken = \"" + seed.get("token").getAsString() + "\"";
        System.arraycopy(configLines, 0, lines, 2, configLines.length);
        console = TestServer.start(dir, client, lines);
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

    /** Ticks until a line printed to receiver after the first skip lines matches, at most 200 ticks. */
    public String await(String receiver, int skip, Predicate<String> match) {
        for (int tick = 0; tick < 200; tick++) {
            List<String> lines = console.printed(receiver);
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
