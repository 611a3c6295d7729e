// Stand-in for Minecraft's ClickType (net.minecraft.world.inventory): how a player clicked a slot of an open menu.
package net.minecraft.world.inventory;

public enum ClickType {
    PICKUP,
    QUICK_MOVE
}
