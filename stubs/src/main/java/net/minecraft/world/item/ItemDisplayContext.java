// Stand-in for Minecraft's ItemDisplayContext (net.minecraft.world.item): where an item model is being drawn.
package net.minecraft.world.item;

public enum ItemDisplayContext {
    GROUND,
    FIXED
}
