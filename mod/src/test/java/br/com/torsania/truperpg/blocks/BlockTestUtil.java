package br.com.torsania.truperpg.blocks;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * Console lines and counts for the tests of part 002's blocks and minions (the server: the root SiteTestServer); the
 * count also serves the tests that pay or hand out items (shop, mailbox, trade).
 */
public final class BlockTestUtil {
    private BlockTestUtil() {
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
}
