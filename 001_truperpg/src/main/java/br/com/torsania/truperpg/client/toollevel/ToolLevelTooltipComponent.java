/*
 * Carries a tool's level and its progress within that level to the tooltip renderer.
 */
package br.com.torsania.truperpg.client.toollevel;

import net.minecraft.world.inventory.tooltip.TooltipComponent;

public record ToolLevelTooltipComponent(int level, float progress) implements TooltipComponent {
}
