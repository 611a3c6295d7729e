// Stand-in for JEI's IRecipeType (mezz.jei.api.recipe.types): the id and class of a kind of recipe shown in JEI.
package mezz.jei.api.recipe.types;

public record IRecipeType<T>(String namespace, String path, Class<? extends T> recipeClass) {
    public static <T> IRecipeType<T> create(String namespace, String path, Class<? extends T> recipeClass) {
        return new IRecipeType<>(namespace, path, recipeClass);
    }
}
