/*
 * Carries per-slot artefact stacks, indexed by slot, for the client tooltip renderer, which lays
 * them out nine per row.
 */
package br.com.torsania.truperpg.artefact.client;

import java.util.List;

import net.minecraft.world.inventory.tooltip.TooltipComponent;
import net.minecraft.world.item.ItemStack;

public record ArtefactTooltipComponent(List<ItemStack> slotItems) implements TooltipComponent {
}
