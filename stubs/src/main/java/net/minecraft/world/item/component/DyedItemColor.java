// Stand-in for Minecraft's DyedItemColor (net.minecraft.world.item.component): the RGB dye color of an item.
package net.minecraft.world.item.component;

public record DyedItemColor(int rgb) {
}
