// Stand-in for Minecraft's RecipeInput (net.minecraft.world.item.crafting): the items a recipe is matched against.
package net.minecraft.world.item.crafting;

public interface RecipeInput {
}
