/*
 * Checks that an AE2 cable and a Refined Storage cable placed side by side by a player share their
 * stored items. Each test builds at its own spot, 20 blocks apart along x. It inserts items on one
 * side through that mod's API on the server thread, ticks where needed, and reads the totals the
 * other side reports. The helpers find a block's AE2 grid through the in-world grid node
 * capability and its RS network through the container provider, then sum the amount of one item
 * over what each side lists.
 */
package br.com.torsania.truperpg.integration.cablelink;

import static org.junit.jupiter.api.Assertions.assertEquals;

import br.com.torsania.truperpg.SiteTestServer;
import br.com.torsania.truperpg.TestServer;

import appeng.api.AECapabilities;
import appeng.api.config.Actionable;
import appeng.api.networking.IGrid;
import appeng.api.networking.security.IActionSource;
import appeng.api.stacks.AEItemKey;
import appeng.api.stacks.AEKey;
import appeng.api.stacks.KeyCounter;
import appeng.me.Grid;

import com.refinedmods.refinedstorage.api.core.Action;
import com.refinedmods.refinedstorage.api.network.impl.node.AbstractNetworkNode;
import com.refinedmods.refinedstorage.api.network.storage.StorageNetworkComponent;
import com.refinedmods.refinedstorage.api.resource.ResourceAmount;
import com.refinedmods.refinedstorage.common.Platform;
import com.refinedmods.refinedstorage.common.support.resource.ItemResource;

import java.io.IOException;
import java.nio.file.Path;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.dedicated.ServerConsole;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The cable link from the start: an AE2 cable and a Refined Storage cable placed side by side by a
 * player share their storage through the bridge (the stand-ins of AE2 and RS hold the grid and
 * network storage). Each test builds its own pair at its own spot.
 */
class CableLinkTest {
    @TempDir
    static Path serverDir;
    static SiteTestServer server;
    static ServerConsole console;

    // The site stand-in is up so that Alex's RPG data syncs and Alex stays online while placing.
    @BeforeAll
    static void start() throws IOException {
        server = SiteTestServer.start(serverDir);
        console = server.console;
        // Alex is made op and the world ticks a few times before any test places blocks.
        console.run("join Alex", "op Alex", "tick 5");
    }

    @AfterAll
    static void stop() {
        server.close();
    }

    @Test
    void itemsOfAnAeGridAreSeenFromTheTouchingRsNetworkAndTheReverse() {
        BlockPos ae = new BlockPos(0, 100, 0);
        BlockPos rs = ae.relative(Direction.EAST);
        place("ae2:fluix_glass_cable", ae);
        onServer(() -> grid(ae).getStorageService().getInventory()
                .insert(AEItemKey.of(new ItemStack(Items.IRON_INGOT)), 5, Actionable.MODULATE, IActionSource.empty()));
        // The AE grid is filled before the RS cable exists, so the share must pick up items
        // already stored.
        place("refinedstorage:cable", rs);

        // No tick runs between placing the RS cable and this read, so the 5 iron must be visible
        // at once.
        assertEquals(5, onServer(() -> rsAmount(rs, Items.IRON_INGOT)), "iron of the AE grid seen from RS");

        onServer(() -> rsStorage(rs).insert(ItemResource.ofItemStack(new ItemStack(Items.EMERALD)), 7, Action.EXECUTE, () -> "test"));
        // Two ticks pass before AE is asked for the RS insert.
        console.run("tick 2");
        assertEquals(7, onServer(() -> aeAmount(ae, Items.EMERALD)), "emeralds of the RS network seen from AE");
    }

    @Test
    void anItemStoredOnBothSidesIsCountedOnceOnEachSide() {
        BlockPos ae = new BlockPos(20, 100, 0);
        // rsFar is two blocks east and does not touch ae, so at first the two storages are
        // separate.
        BlockPos rsFar = ae.offset(2, 0, 0);
        place("ae2:fluix_glass_cable", ae);
        place("refinedstorage:cable", rsFar);
        onServer(() -> grid(ae).getStorageService().getInventory()
                .insert(AEItemKey.of(new ItemStack(Items.IRON_INGOT)), 5, Actionable.MODULATE, IActionSource.empty()));
        onServer(() -> rsStorage(rsFar).insert(ItemResource.ofItemStack(new ItemStack(Items.IRON_INGOT)), 3, Action.EXECUTE, () -> "test"));
        // The third cable sits east of ae and west of rsFar, touching both, so rsFar's network
        // reaches the AE cable.
        place("refinedstorage:cable", ae.relative(Direction.EAST));
        console.run("tick 2");

        // Worked: 5 iron in AE plus 3 in RS must show as 8 on each side, with neither side
        // counting the other's share twice.
        assertEquals(8, onServer(() -> rsAmount(rsFar, Items.IRON_INGOT)), "iron seen from RS");
        assertEquals(8, onServer(() -> aeAmount(ae, Items.IRON_INGOT)), "iron seen from AE");
    }

    @Test
    void breakingTheRsCableEndsTheShare() {
        BlockPos ae = new BlockPos(40, 100, 0);
        BlockPos rs = ae.relative(Direction.EAST);
        place("ae2:fluix_glass_cable", ae);
        place("refinedstorage:cable", rs);
        onServer(() -> rsStorage(rs).insert(ItemResource.ofItemStack(new ItemStack(Items.EMERALD)), 4, Action.EXECUTE, () -> "test"));
        console.run("tick 2");
        assertEquals(4, onServer(() -> aeAmount(ae, Items.EMERALD)));

        // Alex breaks the RS cable, and after two ticks AE no longer sees the emeralds stored in
        // the RS network.
        console.run("break Alex " + rs.getX() + " " + rs.getY() + " " + rs.getZ(), "tick 2");
        assertEquals(0, onServer(() -> aeAmount(ae, Items.EMERALD)));
    }

    @Test
    void anUnpoweredGridIsNotLinked() {
        BlockPos ae = new BlockPos(60, 100, 0);
        place("ae2:fluix_glass_cable", ae);
        onServer(() -> {
            ((Grid) grid(ae)).setPowered(false);
            return grid(ae).getStorageService().getInventory()
                    .insert(AEItemKey.of(new ItemStack(Items.IRON_INGOT)), 5, Actionable.MODULATE, IActionSource.empty());
        });
        place("refinedstorage:cable", ae.relative(Direction.EAST));

        // The RS cable placed afterwards reads 0 iron from the unpowered grid.
        assertEquals(0, onServer(() -> rsAmount(ae.relative(Direction.EAST), Items.IRON_INGOT)));
    }

    // ---- helpers ----

    private static void place(String item, BlockPos pos) {
        // Gives Alex the item, then has Alex place a block at pos.
        console.run("give Alex " + item, "place Alex " + pos.getX() + " " + pos.getY() + " " + pos.getZ());
    }

    static <T> T onServer(Supplier<T> task) {
        return TestServer.onServer(console, task);
    }

    static ServerLevel level() {
        return console.getServer().overworld();
    }

    static IGrid grid(BlockPos pos) {
        // Queries the capability at pos with no side and takes the grid of the node on its north
        // face. Where the block has no such capability the lookup gives null and this line throws.
        return level().getCapability(AECapabilities.IN_WORLD_GRID_NODE_HOST, pos, null).getGridNode(Direction.NORTH).getGrid();
    }

    static StorageNetworkComponent rsStorage(BlockPos pos) {
        // Takes the first container the provider lists for pos and its node. The cast is needed to
        // reach getNetwork.
        AbstractNetworkNode node = (AbstractNetworkNode) Platform.INSTANCE.getContainerProvider(level(), pos, null)
                .getContainers().iterator().next().getNode();
        // The storage component of that node's network, where inserts and listings go.
        return node.getNetwork().getComponent(StorageNetworkComponent.class);
    }

    static long rsAmount(BlockPos pos, Item item) {
        ItemResource resource = ItemResource.ofItemStack(new ItemStack(item));
        // Adds every entry equal to the item's resource, so several entries for one item sum up.
        return rsStorage(pos).getAll().stream().filter(entry -> entry.resource().equals(resource))
                .mapToLong(ResourceAmount::amount).sum();
    }

    static long aeAmount(BlockPos pos, Item item) {
        KeyCounter stacks = new KeyCounter();
        // Fills a fresh counter with every stack the grid's inventory reports as available, then
        // sums the entries whose key is the item's.
        grid(pos).getStorageService().getInventory().getAvailableStacks(stacks);
        AEKey key = AEItemKey.of(new ItemStack(item));
        // An AtomicLong lets the lambda below add to the total, since a local variable the lambda
        // captures must stay effectively final.
        AtomicLong amount = new AtomicLong();
        stacks.forEach(entry -> {
            if (entry.getKey().equals(key)) {
                amount.addAndGet(entry.getLongValue());
            }
        });
        return amount.get();
    }
}
