// Stand-in for Minecraft's BlocksAttacks (net.minecraft.world.item.component): marks an item that blocks attacks, as a shield does.
package net.minecraft.world.item.component;

public record BlocksAttacks() {
}
