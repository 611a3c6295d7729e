// Stand-in for Minecraft's HumanoidRenderState (net.minecraft.client.renderer.entity.state): render data of a humanoid, with its worn armor.
package net.minecraft.client.renderer.entity.state;

import net.minecraft.world.item.ItemStack;

public class HumanoidRenderState extends LivingEntityRenderState {
    public ItemStack headEquipment = ItemStack.EMPTY;
    public ItemStack chestEquipment = ItemStack.EMPTY;
    public ItemStack legsEquipment = ItemStack.EMPTY;
    public ItemStack feetEquipment = ItemStack.EMPTY;
}
