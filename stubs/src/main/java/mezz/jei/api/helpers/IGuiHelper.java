// Stand-in for JEI's IGuiHelper (mezz.jei.api.helpers): makes drawables for recipe categories.
package mezz.jei.api.helpers;

import mezz.jei.api.gui.drawable.IDrawable;
import mezz.jei.api.gui.drawable.IDrawableBuilder;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.ItemLike;

public interface IGuiHelper {
    IDrawable createDrawableItemLike(ItemLike item);

    IDrawableBuilder drawableBuilder(Identifier texture, int u, int v, int width, int height);
}
