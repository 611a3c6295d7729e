// Stand-in for Minecraft's Relative (net.minecraft.world.entity): teleport coordinates taken as relative.
package net.minecraft.world.entity;

public enum Relative {
    X,
    Y,
    Z
}
