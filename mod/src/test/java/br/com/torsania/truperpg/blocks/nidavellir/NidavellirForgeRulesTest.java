/*
 * Checks the forge's rules without player commands: blocks are set straight into the overworld on
 * the server thread, recipes are parsed from JSON strings, and the block entity's serverTick is
 * called by hand. One server serves the class; each world test works at its own x (20, 30, 40,
 * 50), so the cubes never overlap. The recipe tests use no world at all except the last check,
 * which asks the recipe manager for a recipe loaded from the mod's files.
 */
package br.com.torsania.truperpg.blocks.nidavellir;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.torsania.truperpg.SiteTestServer;
import br.com.torsania.truperpg.blocks.BlocksBootstrap;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.file.Path;

import net.minecraft.core.BlockPos;
import net.minecraft.core.NonNullList;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The rules the forge rests on: the 3x3x3 check, recipe matching and parsing, a full output slot. */
class NidavellirForgeRulesTest {
    @TempDir
    static Path dir;
    static SiteTestServer t;

    @BeforeAll
    static void start() throws Exception {
        t = SiteTestServer.start(dir);
    }

    @AfterAll
    static void stop() {
        t.close();
    }

    /**
     * Called both inside runAndWait lambdas and from the test thread for the isValid and
     * findOrigin checks.
     */
    private static ServerLevel level() {
        return t.console.getServer().overworld();
    }

    // Bricks filling the cube at corner, with grills at the given cells.
    private static void cube(BlockPos corner, BlockPos... grills) {
        // runAndWait runs the changes on the server thread and returns only after they are done,
        // so the checks below see the finished cube.
        t.console.getServer().runAndWait(() -> {
            // betweenClosed includes both ends, 27 cells; the grills are set after, so each one
            // replaces a brick.
            for (BlockPos pos : BlockPos.betweenClosed(corner, corner.offset(2, 2, 2))) {
                level().setBlock(pos, BlocksBootstrap.BRICKS_NIDAVELIR_FORGE.get().defaultBlockState(), 3);
            }
            for (BlockPos grill : grills) {
                level().setBlock(grill, BlocksBootstrap.GRILL_BRICKS_NIDAVELIR_FORGE.get().defaultBlockState(), 3);
            }
        });
    }

    @Test
    void theGrillMayStandAnywhereInTheCubeButAlone() {
        BlockPos corner = new BlockPos(20, 0, 0);
        // The grill replaces the brick at the corner itself, the cube's lowest cell.
        cube(corner, corner);
        assertTrue(NidavellirForgeMultiblock.isValid(level(), corner), "grill at a corner");
        assertEquals(corner, NidavellirForgeMultiblock.findOrigin(level(), corner));

        BlockPos other = new BlockPos(30, 0, 0);
        // Two grills, at the centre and the far corner, with the check started from the centre
        // one.
        cube(other, other.offset(1, 1, 1), other.offset(2, 2, 2));
        assertFalse(NidavellirForgeMultiblock.isValid(level(), other.offset(1, 1, 1)), "a second grill inside the cube");

        BlockPos lone = new BlockPos(40, 0, 0);
        // No grills: all 27 cells are bricks.
        cube(lone);
        assertFalse(NidavellirForgeMultiblock.isValid(level(), lone), "a brick is no grill");
    }

    private static NidavellirForgeRecipe recipe(String json) {
        // orElseThrow turns an empty parse into a failure, so this helper is only for JSON
        // expected to parse.
        return NidavellirForgeRecipe.parse(Identifier.fromNamespaceAndPath("test", "r"), JsonParser.parseString(json).getAsJsonObject())
                .orElseThrow();
    }

    private static NonNullList<ItemStack> slots(ItemStack... inputs) {
        // Inputs fill indexes from 0 in order; every other slot, output included, stays empty.
        NonNullList<ItemStack> items = NonNullList.withSize(NidavellirForgeLayout.FORGE_SLOT_COUNT, ItemStack.EMPTY);
        for (int n = 0; n < inputs.length; n++) {
            items.set(n, inputs[n]);
        }
        return items;
    }

    @Test
    void aRecipeMatchesItsItemsInTheirSlotsAndNothingElse() {
        // Per the checks below, key "1" names index 0 and "top" names index 1; "top" uses the
        // object form with an "item" field.
        NidavellirForgeRecipe recipe = recipe("{\"slots\": {\"1\": \"minecraft:coal\", \"top\": {\"item\": \"minecraft:iron_ingot\"}},"
                + " \"result\": {\"id\": \"minecraft:iron_sword\", \"count\": 0}, \"time\": 40}");
        assertEquals(40, recipe.cookingTicks());
        // A count of 0 in the result is read as one.
        assertEquals(1, recipe.assemble().getCount(), "a count of 0 gives one");

        assertTrue(recipe.matches(slots(new ItemStack(Items.COAL, 3), new ItemStack(Items.IRON_INGOT))), "counts do not matter");
        assertFalse(recipe.matches(slots(new ItemStack(Items.IRON_INGOT), new ItemStack(Items.COAL))), "swapped slots");
        // The stick sits at index 2, which this recipe does not name.
        assertFalse(recipe.matches(slots(new ItemStack(Items.COAL), new ItemStack(Items.IRON_INGOT), new ItemStack(Items.STICK))),
                "a stray item in a slot the recipe leaves empty");

        NonNullList<ItemStack> items = slots(new ItemStack(Items.COAL, 3), new ItemStack(Items.IRON_INGOT));
        // One item is taken from each named slot: coal 3 becomes 2, the single ingot leaves its
        // slot empty.
        recipe.consumeInputs(items);
        assertEquals(2, items.get(0).getCount());
        assertTrue(items.get(1).isEmpty());
    }

    @Test
    void recipeFilesParseByTheirRules() {
        // Without a "time" field the recipe takes 200 ticks.
        assertEquals(200, recipe("{\"slots\": {\"left\": \"minecraft:stick\"}, \"result\": {\"id\": \"minecraft:coal\"}}").cookingTicks(),
                "the default time");
        // The numeric key "4" parses to the LEFT slot.
        assertEquals(NidavellirForgeRecipe.ForgeInputSlot.LEFT,
                recipe("{\"slots\": {\"4\": \"minecraft:stick\"}, \"result\": {\"id\": \"minecraft:coal\"}}").ingredients().keySet().iterator().next());
        JsonObject unknownSlot = JsonParser.parseString("{\"slots\": {\"middle\": \"minecraft:stick\"}, \"result\": {\"id\": \"minecraft:coal\"}}")
                .getAsJsonObject();
        // An unknown slot name throws, while the tag and the missing result below give an empty
        // result instead.
        assertThrows(IllegalArgumentException.class, () -> NidavellirForgeRecipe.parse(Identifier.fromNamespaceAndPath("test", "r"), unknownSlot));
        assertTrue(NidavellirForgeRecipe.parse(Identifier.fromNamespaceAndPath("test", "r"), JsonParser.parseString(
                "{\"slots\": {\"center\": \"#minecraft:logs\"}, \"result\": {\"id\": \"minecraft:coal\"}}").getAsJsonObject()).isEmpty(), "a tag");
        assertTrue(NidavellirForgeRecipe.parse(Identifier.fromNamespaceAndPath("test", "r"), JsonParser.parseString(
                "{\"slots\": {\"center\": \"minecraft:coal\"}}").getAsJsonObject()).isEmpty(), "no result");
        assertTrue(NidavellirForgeRecipeManager.byId(Identifier.fromNamespaceAndPath("truperpg", "iron_sword")).isPresent(),
                "the mod's recipe, named by its file");
    }

    @Test
    void aFullOutputSlotKeepsTheInputs() {
        // A lone grill, with no bricks around it, whose block entity is ticked here by hand.
        BlockPos grill = new BlockPos(50, 0, 0);
        NonNullList<ItemStack> items = NonNullList.withSize(NidavellirForgeLayout.FORGE_SLOT_COUNT, ItemStack.EMPTY);
        t.console.getServer().runAndWait(() -> {
            level().setBlock(grill, BlocksBootstrap.GRILL_BRICKS_NIDAVELIR_FORGE.get().defaultBlockState(), 3);
            NidavellirForgeBlockEntity forge = (NidavellirForgeBlockEntity) level().getBlockEntity(grill);
            forge.items().set(0, new ItemStack(Items.COAL));
            forge.items().set(1, new ItemStack(Items.IRON_INGOT));
            forge.items().set(2, new ItemStack(Items.IRON_INGOT));
            forge.items().set(3, new ItemStack(Items.STICK));
            forge.items().set(4, new ItemStack(Items.STICK));
            // The diamond fills output slot 5, so the finished sword has nowhere to go.
            forge.items().set(5, new ItemStack(Items.DIAMOND));
            // Past the recipe's 200 ticks, as the level would tick it.
            for (int tick = 0; tick < 210; tick++) {
                NidavellirForgeBlockEntity.serverTick(level(), grill, forge.getBlockState(), forge);
            }
            // The stacks are copied on the server thread so the checks on the test thread read a
            // fixed snapshot.
            for (int slot = 0; slot < items.size(); slot++) {
                items.set(slot, forge.items().get(slot).copy());
            }
        });
        assertTrue(items.get(5).is(Items.DIAMOND), "the output is left alone");
        // The coal count stays at 1.
        assertEquals(1, items.get(0).getCount(), "the coal is kept");
        assertTrue(items.get(1).is(Items.IRON_INGOT), "the iron is kept");
    }
}
