package br.com.torsania.truperpg.blocks.nidavellir;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

import net.minecraft.core.NonNullList;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;

/**
 * Receitas carregadas de data/&lt;namespace&gt;/nidavellir_forge/**&#47;*.json
 *
 * <p>Formato:
 * <pre>
 * {
 *   "slots": {
 *     "center": "minecraft:coal",
 *     "top": "minecraft:iron_ingot",
 *     "bottom": "minecraft:iron_ingot",
 *     "left": "minecraft:stick",
 *     "right": "minecraft:stick"
 *   },
 *   "result": { "id": "minecraft:iron_sword", "count": 1 }
 * }
 * </pre>
 * Slots podem ser omitidos (vazio). O id da receita usa apenas o nome do arquivo, sem as subpastas.
 */
public final class NidavellirForgeRecipeManager {
    /**
     * One shared list for the whole game. It is refilled on every reload, and its order decides
     * which recipe wins in findMatch.
     */
    private static final List<NidavellirForgeRecipe> RECIPES = new ArrayList<>();

    private NidavellirForgeRecipeManager() {
    }

    /**
     * Replaces everything at once. Recipes missing from the new list are gone.
     */
    public static void setRecipes(List<NidavellirForgeRecipe> recipes) {
        RECIPES.clear();
        RECIPES.addAll(recipes);
    }

    /**
     * Read-only view of the live list, so it shows later setRecipes calls.
     */
    public static List<NidavellirForgeRecipe> recipes() {
        return Collections.unmodifiableList(RECIPES);
    }

    /**
     * The first matching recipe wins. The list order comes from a HashMap during loading, so when
     * two recipes accept the same inputs, the one chosen is not fixed.
     */
    public static Optional<NidavellirForgeRecipe> findMatch(NonNullList<ItemStack> items) {
        for (NidavellirForgeRecipe recipe : RECIPES) {
            if (recipe.matches(items)) {
                return Optional.of(recipe);
            }
        }
        return Optional.empty();
    }

    /**
     * Linear search; returns the first recipe with that id.
     */
    public static Optional<NidavellirForgeRecipe> byId(Identifier id) {
        return RECIPES.stream().filter(recipe -> recipe.id().equals(id)).findFirst();
    }
}
