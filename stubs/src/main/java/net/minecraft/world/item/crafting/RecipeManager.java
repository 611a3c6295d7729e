// Stand-in for Minecraft's RecipeManager (net.minecraft.world.item.crafting): the loaded recipes, looked up by type and input.
package net.minecraft.world.item.crafting;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import net.minecraft.world.level.Level;

public class RecipeManager {
    /**
     * This list is never filled, so lookups find nothing, unlike the game's loaded recipes.
     */
    private final List<RecipeHolder<?>> recipes = new ArrayList<>();

    @SuppressWarnings("unchecked")
    public <I extends RecipeInput, T extends Recipe<I>> Optional<RecipeHolder<T>> getRecipeFor(RecipeType<T> type, I input, Level level) {
        for (RecipeHolder<?> holder : recipes) {
            if (holder.value().getType() == type && ((T) holder.value()).matches(input, level)) {
                return Optional.of((RecipeHolder<T>) holder);
            }
        }
        return Optional.empty();
    }
}
