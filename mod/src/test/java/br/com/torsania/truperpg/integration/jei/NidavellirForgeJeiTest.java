/*
 * Starts one test server with a client logged in before any test, then reads the JEI runtime that
 * login produced. The first test checks the forge category's title, its catalysts and its click
 * area, and the slots drawn for one loaded recipe. The second test lays out a recipe parsed on the
 * spot. Both tests use the runtime from JeiRuntime.get(), so they depend on the server that
 * start() brings up. shown turns a recipe's layout into "in …"/"out …" strings so an expected
 * layout is written as a plain list.
 */
package br.com.torsania.truperpg.integration.jei;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.torsania.truperpg.SiteTestServer;
import br.com.torsania.truperpg.TestServer;
import br.com.torsania.truperpg.blocks.nidavellir.NidavellirForgeRecipe;
import br.com.torsania.truperpg.client.screen.NidavellirForgeScreen;

import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.file.Path;
import java.util.List;

import mezz.jei.library.runtime.JeiRuntime;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.dedicated.ServerConsole;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The JEI plugin from the start: the client logs in, JEI finds NidavellirForgeJeiPlugin by its
 * annotation and calls it; the forge recipes show in the forge category with the forge as catalyst.
 */
class NidavellirForgeJeiTest {
    @TempDir
    static Path serverDir;
    static ServerConsole console;

    @BeforeAll
    static void start() throws IOException {
        // One server is shared by both tests, so it must be running before either test asks JEI
        // for its runtime.
        console = TestServer.start(serverDir, true);
    }

    @AfterAll
    static void stop() {
        console.close();
    }

    @Test
    void theForgeRecipesShowInTheForgeCategoryWithItsCatalyst() {
        // A null runtime means JEI was never started, and the assertion message says so instead of
        // failing later with a NullPointerException.
        JeiRuntime jei = JeiRuntime.get();
        assertNotNull(jei, "JEI did not start when the client logged in");
        var category = jei.categories.get(NidavellirForgeRecipeCategory.RECIPE_TYPE);
        // Compares the resolved texts rather than the Component objects, so the title only has to
        // resolve to the same text as this translation key.
        assertEquals(Component.translatable("jei.truperpg.nidavellir_forge").getString(), category.getTitle().getString());
        // The catalyst list must hold exactly this one block id, with no others.
        assertEquals(List.of("truperpg:grill_bricks_nidavelir_forge"),
                jei.catalysts.get(NidavellirForgeRecipeCategory.RECIPE_TYPE).stream().map(SiteTestServer::id).toList());
        // Only the first registered click area is checked, so a second area registered ahead of
        // the forge screen would fail this.
        assertEquals(NidavellirForgeScreen.class, jei.clickAreas.getFirst().screenClass());

        // Finds the loaded recipe whose id path is iron_sword. orElseThrow fails the test if no
        // such recipe is listed.
        NidavellirForgeRecipe ironSword = jei.recipes.get(NidavellirForgeRecipeCategory.RECIPE_TYPE).stream()
                .map(NidavellirForgeRecipe.class::cast)
                .filter(recipe -> recipe.id().getPath().equals("iron_sword")).findFirst().orElseThrow();
        // The order is the order of the category's slots: five inputs, with coal in the middle,
        // and then the output.
        assertEquals(List.of("in minecraft:iron_ingot", "in minecraft:stick", "in minecraft:coal", "in minecraft:stick",
                "in minecraft:iron_ingot", "out minecraft:iron_sword"), shown(jei, ironSword));
    }

    @Test
    void aRecipeNamingSomeSlotsShowsOnlyThoseInputs() {
        // Builds a recipe that names only the left and top slots. parse returns an Optional, and
        // orElseThrow fails the test if the JSON is rejected.
        NidavellirForgeRecipe recipe = NidavellirForgeRecipe.parse(Identifier.fromNamespaceAndPath("truperpg", "two_slots"),
                JsonParser.parseString("{\"slots\":{\"left\":\"minecraft:coal\",\"top\":\"minecraft:emerald\"},"
                        + "\"result\":{\"id\":\"minecraft:diamond_sword\"}}").getAsJsonObject()).orElseThrow();

        // Emerald (top) comes before coal (left) even though the JSON names left first, so the
        // order follows the layout and not the key order. Slots the recipe leaves unnamed are not
        // shown.
        assertEquals(List.of("in minecraft:emerald", "in minecraft:coal", "out minecraft:diamond_sword"),
                shown(JeiRuntime.get(), recipe));
    }

    private static List<String> shown(JeiRuntime jei, NidavellirForgeRecipe recipe) {
        // Each slot becomes "in " or "out " followed by its ingredient ids joined by commas. For
        // example, a slot that accepts two items reads "in a,b".
        return jei.layout(NidavellirForgeRecipeCategory.RECIPE_TYPE, recipe).stream()
                .map(slot -> (slot.output() ? "out " : "in ") + String.join(",", slot.ingredients().stream().map(SiteTestServer::id).toList()))
                .toList();
    }
}
