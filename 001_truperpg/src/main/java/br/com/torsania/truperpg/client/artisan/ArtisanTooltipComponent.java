/*
 * Carries the artisan name, the label colour and the name colour that ArtisanTooltipClient draws.
 */
package br.com.torsania.truperpg.client.artisan;

import net.minecraft.world.inventory.tooltip.TooltipComponent;

public record ArtisanTooltipComponent(String artisanName, int labelColor, int nameColor)
        implements TooltipComponent {
}
