// Stand-in for Minecraft's DisplaySlot (net.minecraft.world.scores): where an objective is shown.
package net.minecraft.world.scores;

public enum DisplaySlot {
    LIST
}
