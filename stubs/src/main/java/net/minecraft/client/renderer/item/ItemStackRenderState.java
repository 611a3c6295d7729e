// Stand-in for Minecraft's ItemStackRenderState (net.minecraft.client.renderer.item): what an item model resolved to; submitting it draws nothing here.
package net.minecraft.client.renderer.item;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

public class ItemStackRenderState {
    ItemStack stack;
    ItemDisplayContext displayContext;

    public void submit(PoseStack poseStack, SubmitNodeCollector collector, int lightCoords, int overlayCoords, int outlineColor) {
    }
}
