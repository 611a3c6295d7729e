// Stand-in for JEI's IGuiHandlerRegistration (mezz.jei.api.registration): where a plugin adds clickable areas to screens.
package mezz.jei.api.registration;

import mezz.jei.api.recipe.types.IRecipeType;

public interface IGuiHandlerRegistration {
    void addRecipeClickArea(Class<?> screenClass, int x, int y, int width, int height, IRecipeType<?>... recipeTypes);
}
