/*
 * Loads forge recipes from JSON files under "nidavellir_forge" in every namespace, parses each
 * one, and replaces the recipe manager's list. As a reload listener, prepare reads and parses the
 * files and apply only installs the result. loadFromManager does both steps at once. Recipe ids
 * use the namespace plus the bare file name, so two files with the same name in different
 * subfolders collide and only one survives in the map.
 */
package br.com.torsania.truperpg.blocks.nidavellir;

import br.com.torsania.truperpg.TrupeRpg;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.BufferedReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimplePreparableReloadListener;
import net.minecraft.util.profiling.ProfilerFiller;

public final class NidavellirForgeRecipeReloadListener extends SimplePreparableReloadListener<List<NidavellirForgeRecipe>> {
    private static final Gson GSON = new Gson();

    /**
     * Loads and installs right away on the calling thread, without going through the reload
     * stages.
     */
    public static void loadFromManager(ResourceManager resourceManager) {
        applyLoaded(loadRecipes(resourceManager));
    }

    /**
     * All reading and parsing happen in this preparation stage, so apply only swaps the list.
     */
    @Override
    protected List<NidavellirForgeRecipe> prepare(ResourceManager resourceManager, ProfilerFiller profiler) {
        return loadRecipes(resourceManager);
    }

    @Override
    protected void apply(
            List<NidavellirForgeRecipe> recipes,
            ResourceManager resourceManager,
            ProfilerFiller profiler
    ) {
        applyLoaded(recipes);
    }

    /**
     * setRecipes clears the list before adding, so the previous set is fully replaced, even by an
     * empty list.
     */
    private static void applyLoaded(List<NidavellirForgeRecipe> recipes) {
        NidavellirForgeRecipeManager.setRecipes(recipes);
        TrupeRpg.LOGGER.info("Receitas da Forja Nidavellir carregadas: {}", recipes.size());
    }

    private static List<NidavellirForgeRecipe> loadRecipes(ResourceManager resourceManager) {
        Map<Identifier, JsonElement> resources = new HashMap<>();
        scanDirectory(resourceManager, "nidavellir_forge", resources);
        List<NidavellirForgeRecipe> loaded = new ArrayList<>();
        for (Map.Entry<Identifier, JsonElement> entry : resources.entrySet()) {
            // A top-level array or primitive is skipped silently. Only an object that fails to
            // parse is logged.
            if (!entry.getValue().isJsonObject()) {
                continue;
            }
            JsonObject json = entry.getValue().getAsJsonObject();
            NidavellirForgeRecipe.parse(entry.getKey(), json).ifPresentOrElse(
                    loaded::add,
                    () -> TrupeRpg.LOGGER.warn("Receita de forja Nidavellir invalida: {}", entry.getKey())
            );
        }
        return loaded;
    }

    private static void scanDirectory(ResourceManager resourceManager, String directory, Map<Identifier, JsonElement> output) {
        for (Map.Entry<Identifier, Resource> entry : resourceManager.listResources(
                directory,
                location -> location.getPath().endsWith(".json")
        ).entrySet()) {
            Identifier id = entry.getKey();
            String path = id.getPath();
            int slash = path.lastIndexOf('/');
            // Strips the folders, so "nidavellir_forge/swords/iron.json" becomes "iron".
            String recipeName = slash >= 0 ? path.substring(slash + 1) : path;
            if (!recipeName.endsWith(".json")) {
                continue;
            }
            recipeName = recipeName.substring(0, recipeName.length() - ".json".length());
            Identifier recipeId = Identifier.fromNamespaceAndPath(id.getNamespace(), recipeName);
            // A read or JSON error is logged for that file only, and the remaining files still
            // load. A null parse result is not stored.
            try (BufferedReader reader = entry.getValue().openAsReader()) {
                JsonElement element = GSON.fromJson(reader, JsonElement.class);
                if (element != null) {
                    output.put(recipeId, element);
                }
            } catch (Exception error) {
                TrupeRpg.LOGGER.error("Falha ao ler receita de forja Nidavellir {}", id, error);
            }
        }
    }
}
