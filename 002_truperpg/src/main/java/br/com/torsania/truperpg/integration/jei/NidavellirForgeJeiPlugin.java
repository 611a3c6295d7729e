/*
 * Hooks the Nidavellir forge into JEI: it registers one recipe category, fills it with the forge
 * recipe manager's list, marks the forge block item as its crafting station and makes an
 * arrow-shaped area of the forge screen open that category. The category, the recipes, the
 * catalyst and the click area all share NidavellirForgeRecipeCategory.RECIPE_TYPE, so they appear
 * together.
 */
package br.com.torsania.truperpg.integration.jei;

import br.com.torsania.truperpg.TrupeRpg;
import br.com.torsania.truperpg.blocks.BlocksBootstrap;
import br.com.torsania.truperpg.blocks.nidavellir.NidavellirForgeLayout;
import br.com.torsania.truperpg.blocks.nidavellir.NidavellirForgeRecipeManager;
import br.com.torsania.truperpg.blocks.nidavellir.NidavellirForgeRecipeReloadListener;
import br.com.torsania.truperpg.client.screen.NidavellirForgeScreen;

import mezz.jei.api.IModPlugin;
import mezz.jei.api.JeiPlugin;
import mezz.jei.api.registration.IGuiHandlerRegistration;
import mezz.jei.api.registration.IRecipeCatalystRegistration;
import mezz.jei.api.registration.IRecipeCategoryRegistration;
import mezz.jei.api.registration.IRecipeRegistration;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.Identifier;

@JeiPlugin
public final class NidavellirForgeJeiPlugin implements IModPlugin {

    @Override
    public Identifier getPluginUid() {
        return TrupeRpg.id("jei");
    }

    @Override
    public void registerCategories(IRecipeCategoryRegistration registration) {
        registration.addRecipeCategories(
                new NidavellirForgeRecipeCategory(registration.getJeiHelpers().getGuiHelper()));
    }

    @Override
    public void registerRecipes(IRecipeRegistration registration) {
        // If the manager's list is still empty here, JEI would get no forge recipes, so the
        // recipes are loaded from resources first when needed.
        ensureRecipesLoaded();
        registration.addRecipes(NidavellirForgeRecipeCategory.RECIPE_TYPE,
                NidavellirForgeRecipeManager.recipes());
    }

    @Override
    public void registerRecipeCatalysts(IRecipeCatalystRegistration registration) {
        registration.addCraftingStation(NidavellirForgeRecipeCategory.RECIPE_TYPE,
                BlocksBootstrap.GRILL_BRICKS_NIDAVELIR_FORGE_ITEM.get());
    }

    @Override
    public void registerGuiHandlers(IGuiHandlerRegistration registration) {
        // The click area spans the gap between forge slot 4 and slot 5. It starts 22 px right of
        // slot 4 (18 px slot plus 4 px margin) and stops 4 px before slot 5. For example, with
        // slot 4 at x=60 and slot 5 at x=110, left=82 and width=110-82-4=24.
        int arrowLeft = NidavellirForgeLayout.forgeSlotX(4) + 18 + 4;
        int arrowTop = NidavellirForgeLayout.forgeSlotY(0) + 2;
        int arrowWidth = NidavellirForgeLayout.forgeSlotX(5) - arrowLeft - 4;
        int arrowHeight = 18;
        registration.addRecipeClickArea(NidavellirForgeScreen.class,
                arrowLeft,
                arrowTop,
                arrowWidth,
                arrowHeight,
                NidavellirForgeRecipeCategory.RECIPE_TYPE);
    }

    /**
     * Does nothing once any recipe is present. Otherwise it loads from the client's resource
     * manager, and it skips the load when no Minecraft instance is available.
     */
    private static void ensureRecipesLoaded() {
        if (!NidavellirForgeRecipeManager.recipes().isEmpty()) {
            return;
        }
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft != null) {
            NidavellirForgeRecipeReloadListener.loadFromManager(minecraft.getResourceManager());
        }
    }
}
