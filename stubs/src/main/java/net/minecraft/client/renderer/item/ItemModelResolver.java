// Stand-in for Minecraft's ItemModelResolver (net.minecraft.client.renderer.item): fills an ItemStackRenderState for a stack.
package net.minecraft.client.renderer.item;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class ItemModelResolver {
    public void updateForTopItem(ItemStackRenderState state, ItemStack stack, ItemDisplayContext displayContext, Level level,
            LivingEntity entity, int seed) {
        // Only records the stack and context, where the game resolves the item's model.
        state.stack = stack;
        state.displayContext = displayContext;
    }
}
