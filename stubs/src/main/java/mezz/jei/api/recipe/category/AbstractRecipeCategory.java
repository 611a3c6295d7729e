package mezz.jei.api.recipe.category;

public class AbstractRecipeCategory<T> {
}
