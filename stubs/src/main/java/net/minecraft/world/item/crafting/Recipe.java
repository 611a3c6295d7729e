// Stand-in for Minecraft's Recipe (net.minecraft.world.item.crafting): matches an input and makes its result.
package net.minecraft.world.item.crafting;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public interface Recipe<I extends RecipeInput> {
    boolean matches(I input, Level level);

    ItemStack assemble(I input);

    RecipeType<? extends Recipe<I>> getType();
}
