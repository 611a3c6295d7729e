// Stand-in for Minecraft's RecipeHolder (net.minecraft.world.item.crafting): a recipe with its registry key.
package net.minecraft.world.item.crafting;

import net.minecraft.resources.ResourceKey;

public record RecipeHolder<T extends Recipe<?>>(ResourceKey<Recipe<?>> id, T value) {
}
