/*
 * Data-only tooltip component carrying the resolved rarity, category, price and an optional tool
 * level, where null means no level pill, for EconomyTooltipFooterClient to draw.
 */
package br.com.torsania.truperpg.client.economy;

import br.com.torsania.truperpg.economy.EconomyRarity;

import net.minecraft.world.inventory.tooltip.TooltipComponent;

public record EconomyTooltipFooterComponent(EconomyRarity rarity,
                                            EconomyItemCategory category,
                                            double price,
                                            Integer toolLevel) implements TooltipComponent {
}
