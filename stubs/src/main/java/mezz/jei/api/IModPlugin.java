// Stand-in for JEI's IModPlugin (mezz.jei.api): a mod's JEI plugin, found by its @JeiPlugin and called by JEI (mezz.jei.neoforge.JustEnoughItemsClient).
package mezz.jei.api;

import mezz.jei.api.registration.IGuiHandlerRegistration;
import mezz.jei.api.registration.IRecipeCatalystRegistration;
import mezz.jei.api.registration.IRecipeCategoryRegistration;
import mezz.jei.api.registration.IRecipeRegistration;
import net.minecraft.resources.Identifier;

public interface IModPlugin {
    Identifier getPluginUid();

    default void registerCategories(IRecipeCategoryRegistration registration) {
    }

    default void registerRecipes(IRecipeRegistration registration) {
    }

    default void registerRecipeCatalysts(IRecipeCatalystRegistration registration) {
    }

    default void registerGuiHandlers(IGuiHandlerRegistration registration) {
    }
}
