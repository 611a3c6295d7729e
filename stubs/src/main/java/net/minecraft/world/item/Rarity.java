// Stand-in for Minecraft's Rarity (net.minecraft.world.item): the rarity tiers of an item.
package net.minecraft.world.item;

public enum Rarity {
    COMMON,
    UNCOMMON,
    RARE,
    EPIC
}
