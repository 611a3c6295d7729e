package br.com.torsania.truperpg.content;

import br.com.torsania.truperpg.TestServer;
import br.com.torsania.truperpg.moblevel.MobLevelSqliteStore;
import br.com.torsania.truperpg.moblevel.MobLevelStartupPurge;

import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.file.Path;
import java.sql.SQLException;
import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.dedicated.ServerConsole;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

import trupesite.TrupeSite;

/**
 * The mod started through TestServer against the site stand-in (so the synced game configs exist
 * for players joining), shared by the content tests.
 */
public final class ContentTestServer implements AutoCloseable {
    public final TrupeSite site = new TrupeSite();
    public final ServerConsole console;

    public ContentTestServer(Path dir) throws IOException {
        this(dir, false);
    }

    /**
     * With client, the local client joins as Dev. A first start of a new world runs the mob level
     * migration, which discards every hostile mob for 15 s; it is recorded as done and the world
     * started again, so the mobs the tests spawn stay.
     */
    public ContentTestServer(Path dir, boolean client) throws IOException {
        JsonObject seed = TrupeSite.seedFromClasspath();
        int port = site.start(0, null, seed);
        String[] config = {"apiUrl = \"http://127.0.0.1:" + port + "\"", "apiToken = \"" + seed.get("token").getAsString() + "\""};
        try (ServerConsole first = TestServer.start(dir, config)) {
            first.getServer().runAndWait(() -> {
                try {
                    MobLevelSqliteStore.markStartupPurgeComplete(MobLevelStartupPurge.PURGE_VERSION);
                } catch (SQLException error) {
                    throw new IllegalStateException(error);
                }
            });
        }
        console = TestServer.start(dir, client, config);
    }

    public ServerPlayer player(String name) {
        return console.getServer().getPlayerList().getPlayerByName(name);
    }

    /** Runs the task on the server thread. */
    public void onServer(Runnable task) {
        console.getServer().runAndWait(task);
    }

    public static String id(ItemStack stack) {
        return BuiltInRegistries.ITEM.getKey(stack.getItem()).toString();
    }

    public static List<String> ids(List<ItemStack> stacks) {
        return stacks.stream().map(ContentTestServer::id).toList();
    }

    @Override
    public void close() {
        console.close();
        site.stop();
    }
}
