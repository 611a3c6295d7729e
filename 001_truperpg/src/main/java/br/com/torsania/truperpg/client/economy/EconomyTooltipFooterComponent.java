package br.com.torsania.truperpg.client.economy;

import br.com.torsania.truperpg.economy.EconomyRarity;

import net.minecraft.world.inventory.tooltip.TooltipComponent;

/**
 * Tooltip footer data: rarity, category and price.
 */
public record EconomyTooltipFooterComponent(
    EconomyRarity rarity,
    EconomyItemCategory category,
    double price
) implements TooltipComponent {
}
