// Stand-in for JEI's IRecipeCatalystRegistration (mezz.jei.api.registration): where a plugin names the blocks that craft a recipe type.
package mezz.jei.api.registration;

import mezz.jei.api.recipe.types.IRecipeType;
import net.minecraft.world.level.ItemLike;

public interface IRecipeCatalystRegistration {
    void addCraftingStation(IRecipeType<?> recipeType, ItemLike... stations);
}
