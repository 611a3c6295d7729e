// Stand-in for JEI's IRecipeSlotBuilder (mezz.jei.api.gui.builder): fills one recipe slot with ingredients.
package mezz.jei.api.gui.builder;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;

public interface IRecipeSlotBuilder {
    IRecipeSlotBuilder add(ItemStack stack);

    IRecipeSlotBuilder add(ItemLike item);
}
