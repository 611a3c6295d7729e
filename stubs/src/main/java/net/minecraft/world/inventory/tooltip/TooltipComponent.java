// Stand-in for Minecraft's TooltipComponent (net.minecraft.world.inventory.tooltip): marker for extra data drawn in an item tooltip.
package net.minecraft.world.inventory.tooltip;

public interface TooltipComponent {
}
