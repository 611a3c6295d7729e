// Stand-in for Minecraft's ItemInstance (net.minecraft.world.item): the read-only view of a stack that ItemStack implements.
package net.minecraft.world.item;

public interface ItemInstance {
}
