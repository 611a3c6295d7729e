package br.com.torsania.truperpg.client.tooltip;

import net.minecraft.world.inventory.tooltip.TooltipComponent;

/** Linha em caixa destacada no tooltip (cores ARGB). */
public record StatBoxTooltipComponent(String label, int textColor, int backgroundColor, int borderColor)
		implements TooltipComponent {
}
