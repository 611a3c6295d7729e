// Stand-in for Minecraft's SingleRecipeInput (net.minecraft.world.item.crafting): a one-stack recipe input, as a furnace has.
package net.minecraft.world.item.crafting;

import net.minecraft.world.item.ItemStack;

public record SingleRecipeInput(ItemStack item) implements RecipeInput {
}
