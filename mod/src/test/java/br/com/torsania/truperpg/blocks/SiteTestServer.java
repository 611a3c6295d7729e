package br.com.torsania.truperpg.blocks;

import br.com.torsania.truperpg.TestServer;
import br.com.torsania.truperpg.TrupeRpg;

import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import net.minecraft.core.BlockPos;
import net.minecraft.server.dedicated.ServerConsole;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import trupesite.TrupeSite;

/**
 * The site stand-in and the server started against it, for the tests of part 002's blocks and minions: players join
 * once the first sync with the site has started the gameplay services.
 */
public final class SiteTestServer implements AutoCloseable {
    public final TrupeSite site = new TrupeSite();
    public final ServerConsole console;

    private SiteTestServer(Path dir, boolean client) throws IOException {
        int port = site.start(0, "dev-token", TrupeSite.seedFromClasspath());
        console = TestServer.start(dir, client, "apiUrl = \"http://127.0.0.1:" + port + "\"", "apiToken = \"dev-token\"");
        waitFor(() -> TrupeRpg.getEconomyService() != null, 600);
    }

    public static SiteTestServer start(Path dir) throws IOException {
        return new SiteTestServer(dir, false);
    }

    /** With the local client, whose player Dev joins at the start. */
    public static SiteTestServer startWithClient(Path dir) throws IOException {
        return new SiteTestServer(dir, true);
    }

    public ServerPlayer player(String name) {
        return console.getServer().getPlayerList().getPlayerByName(name);
    }

    /** Waits until the economy catalog with the site's prices has been fetched (a few seconds after the start). */
    public boolean waitForPrices() {
        return waitFor(() -> TrupeRpg.getEconomyService().priceForItem("minecraft:diamond") != null, 600);
    }

    /** Lets ticks pass until the condition holds, at most maxTicks; false if it never did. */
    public boolean waitFor(BooleanSupplier condition, int maxTicks) {
        for (int n = 0; n < maxTicks; n++) {
            if (condition.getAsBoolean()) {
                return true;
            }
            console.run("tick 1");
        }
        return condition.getAsBoolean();
    }

    /** The console lines that have name place its held block on each position. */
    public static List<String> placeAll(String name, List<BlockPos> positions) {
        List<String> lines = new ArrayList<>();
        for (BlockPos pos : positions) {
            lines.add("place " + name + " " + xyz(pos));
        }
        return lines;
    }

    /** How many of the item the player carries in the 36 main slots. */
    public static int count(ServerPlayer player, Item item) {
        int count = 0;
        for (int slot = 0; slot < 36; slot++) {
            ItemStack stack = player.getInventory().getItem(slot);
            count += stack.is(item) ? stack.getCount() : 0;
        }
        return count;
    }

    public static String xyz(BlockPos pos) {
        return pos.getX() + " " + pos.getY() + " " + pos.getZ();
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
