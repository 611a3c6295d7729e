/*
 * Places six mod blocks from their items in a row at x 0 to 5 and checks each block. The forge
 * grill and the rune table must also carry their block entities. Each block is then broken with an
 * iron pickaxe and must drop exactly one of its own item at its spot. A rune ore placed and broken
 * by hand at x 6 must drop nothing. All placements are sent as one batch of console lines, and
 * every world read afterwards goes through onServer or the server's level.
 */
package br.com.torsania.truperpg.blocks;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;

import br.com.torsania.truperpg.SiteTestServer;
import br.com.torsania.truperpg.blocks.nidavellir.NidavellirForgeBlockEntity;
import br.com.torsania.truperpg.blocks.rune_table.RuneEnchantedTableBlockEntity;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Part 002's six blocks, each placed by a player from its block item, stand in the world with their block entities;
 * broken with a pickaxe, each drops its item (its loot table); a rune ore broken by hand drops nothing.
 */
class BlockPlacingTest {
    /**
     * Order matters: index n is the x coordinate, and the block entity checks below rely on index
     * 1 being the grill and index 3 the rune table.
     */
    private static final String[] BLOCKS = {"bricks_nidavelir_forge", "grill_bricks_nidavelir_forge", "anvil_nidavellir",
            "rune_enchanted_table", "rune_ore", "deepslate_rune_ore"};

    @Test
    void eachBlockIsPlacedFromItsItemAndDropsItWhenBroken(@TempDir Path dir) throws Exception {
        try (SiteTestServer t = SiteTestServer.start(dir)) {
            List<String> lines = new ArrayList<>(List.of("join Mason"));
            for (int n = 0; n < BLOCKS.length; n++) {
                // Each item lands in the emptied first hotbar slot, the one in hand.
                lines.add("give Mason truperpg:" + BLOCKS[n] + " 1");
                // Index n maps to position (n, 0, 3), one block per column.
                lines.add("place Mason " + BlockTestUtil.xyz(new BlockPos(n, 0, 3)));
            }
            t.console.run(lines.toArray(String[]::new));

            ServerLevel level = t.console.getServer().overworld();
            for (int n = 0; n < BLOCKS.length; n++) {
                BlockPos pos = new BlockPos(n, 0, 3);
                assertEquals(BuiltInRegistries.BLOCK.getValue(Identifier.fromNamespaceAndPath("truperpg", BLOCKS[n])),
                        level.getBlockState(pos).getBlock(), BLOCKS[n]);
            }
            // Each give fills the hand slot with one item and each place uses it up, so the slot
            // is empty after the last placement.
            assertEquals(0, t.player("Mason").getInventory().getItem(0).getCount(), "each placed item is used up");
            assertInstanceOf(NidavellirForgeBlockEntity.class, level.getBlockEntity(new BlockPos(1, 0, 3)));
            assertInstanceOf(RuneEnchantedTableBlockEntity.class, level.getBlockEntity(new BlockPos(3, 0, 3)));
            // The plain bricks at index 0 carry no block entity.
            assertNull(level.getBlockEntity(new BlockPos(0, 0, 3)));

            // The ore is broken before the pickaxe is given, so that break is by hand. The pickaxe
            // then lands in the empty hand slot for the loop below.
            t.console.run("give Mason truperpg:rune_ore 1", "place Mason 6 0 3", "break Mason 6 0 3", "give Mason minecraft:iron_pickaxe 1");
            // The box covers only the single block space at x 6.
            assertEquals(List.of(), t.onServer(() -> level.getEntitiesOfClass(ItemEntity.class, new AABB(6, 0, 3, 7, 1, 4))), "by hand");
            for (int n = 0; n < BLOCKS.length; n++) {
                t.console.run("break Mason " + BlockTestUtil.xyz(new BlockPos(n, 0, 3)));
                Item item = BuiltInRegistries.ITEM.getValue(Identifier.fromNamespaceAndPath("truperpg", BLOCKS[n]));
                AABB at = new AABB(n, 0, 3, n + 1, 1, 4);
                // Filtering by the block's own item and expecting the single count 1 rules out
                // both a missing drop and an extra one.
                assertEquals(List.of(1), t.onServer(() -> level.getEntitiesOfClass(ItemEntity.class, at).stream()
                        .map(ItemEntity::getItem).filter(stack -> stack.is(item)).map(ItemStack::getCount).toList()), BLOCKS[n]);
            }
        }
    }
}
