// Stand-in for JEI's runtime (mezz.jei.library.runtime): what the plugins registered when JEI started (categories,
// recipes, catalysts, recipe click areas), and a recipe laid out by its category as the recipe screen shows it.
package mezz.jei.library.runtime;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import mezz.jei.api.gui.builder.IRecipeLayoutBuilder;
import mezz.jei.api.gui.builder.IRecipeSlotBuilder;
import mezz.jei.api.recipe.IFocusGroup;
import mezz.jei.api.recipe.category.IRecipeCategory;
import mezz.jei.api.recipe.types.IRecipeType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;

public final class JeiRuntime {
    public record ClickArea(Class<?> screenClass, int x, int y, int width, int height, List<IRecipeType<?>> recipeTypes) {
    }

    /** One slot of a laid-out recipe: input or output, its place in the category and the ingredients it shows. */
    public record Slot(boolean output, int x, int y, List<ItemStack> ingredients) {
    }

    private static JeiRuntime current;

    public final Map<IRecipeType<?>, IRecipeCategory<?>> categories = new LinkedHashMap<>();
    public final Map<IRecipeType<?>, List<Object>> recipes = new LinkedHashMap<>();
    public final Map<IRecipeType<?>, List<ItemStack>> catalysts = new LinkedHashMap<>();
    public final List<ClickArea> clickAreas = new ArrayList<>();

    /** The runtime of the running client, or null before JEI has started (or after the client left). */
    public static JeiRuntime get() {
        return current;
    }

    public static void set(JeiRuntime runtime) {
        current = runtime;
    }

    /** The recipe laid out by its category, as JEI shows it: the slots in the order the category added them. */
    @SuppressWarnings("unchecked")
    public <T> List<Slot> layout(IRecipeType<T> type, T recipe) {
        List<Slot> slots = new ArrayList<>();
        IRecipeLayoutBuilder builder = new IRecipeLayoutBuilder() {
            @Override
            public IRecipeSlotBuilder addInputSlot(int x, int y) {
                return slot(false, x, y);
            }

            @Override
            public IRecipeSlotBuilder addOutputSlot(int x, int y) {
                return slot(true, x, y);
            }

            @Override
            public void createFocusLink(IRecipeSlotBuilder... linked) {
            }

            private IRecipeSlotBuilder slot(boolean output, int x, int y) {
                Slot slot = new Slot(output, x, y, new ArrayList<>());
                slots.add(slot);
                return new IRecipeSlotBuilder() {
                    @Override
                    public IRecipeSlotBuilder add(ItemStack stack) {
                        slot.ingredients().add(stack);
                        return this;
                    }

                    @Override
                    public IRecipeSlotBuilder add(ItemLike item) {
                        return add(new ItemStack(item));
                    }
                };
            }
        };
        ((IRecipeCategory<T>) categories.get(type)).setRecipe(builder, recipe, new IFocusGroup() { });
        return slots;
    }
}
