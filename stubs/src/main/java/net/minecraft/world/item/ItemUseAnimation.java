// Stand-in for Minecraft's ItemUseAnimation (net.minecraft.world.item): the pose shown while an item is used.
package net.minecraft.world.item;

public enum ItemUseAnimation {
    NONE,
    BLOCK
}
