package mezz.jei.api.recipe.types;

public class IRecipeType<T> {
}
