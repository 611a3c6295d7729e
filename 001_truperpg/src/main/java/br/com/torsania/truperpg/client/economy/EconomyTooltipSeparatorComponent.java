/*
 * Carries the ARGB color of the line drawn under the item name.
 */
package br.com.torsania.truperpg.client.economy;

import net.minecraft.world.inventory.tooltip.TooltipComponent;

public record EconomyTooltipSeparatorComponent(int lineColor) implements TooltipComponent {
}
