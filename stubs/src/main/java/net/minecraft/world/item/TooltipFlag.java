// Stand-in for Minecraft's TooltipFlag (net.minecraft.world.item): whether advanced tooltips are shown.
package net.minecraft.world.item;

public interface TooltipFlag {
    enum Default implements TooltipFlag {
        NORMAL
    }
}
