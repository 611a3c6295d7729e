// Stand-in for Minecraft's SmeltingRecipe (net.minecraft.world.item.crafting): one input item smelts into a result stack.
package net.minecraft.world.item.crafting;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public record SmeltingRecipe(Item ingredient, ItemStack result) implements Recipe<SingleRecipeInput> {
    @Override
    public boolean matches(SingleRecipeInput input, Level level) {
        // Matches one item, where the game tests an Ingredient that can accept several.
        return input.item().is(ingredient);
    }

    @Override
    public ItemStack assemble(SingleRecipeInput input) {
        return result.copy();
    }

    @Override
    public RecipeType<SmeltingRecipe> getType() {
        return RecipeType.SMELTING;
    }
}
