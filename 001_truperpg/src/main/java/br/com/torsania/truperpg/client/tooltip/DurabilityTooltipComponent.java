package br.com.torsania.truperpg.client.tooltip;

import net.minecraft.world.inventory.tooltip.TooltipComponent;

/** Dados da barra de durabilidade renderizada no tooltip. */
public record DurabilityTooltipComponent(float progress) implements TooltipComponent {
}
