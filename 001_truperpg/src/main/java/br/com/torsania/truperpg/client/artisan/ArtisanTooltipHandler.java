/*
 * Adds an artisan line to tooltips and registers its renderer. The factory registration maps
 * ArtisanTooltipComponent to ArtisanTooltipClient, so every component that appendArtisanComponent
 * adds is drawn by that client class. Callers pass the tooltip element list and the stack being
 * shown.
 */
package br.com.torsania.truperpg.client.artisan;

import br.com.torsania.truperpg.artisan.ArtisanStorage;
import br.com.torsania.truperpg.toollevel.ToolLevelCatalog;

import com.mojang.datafixers.util.Either;

import java.util.List;

import net.minecraft.network.chat.FormattedText;
import net.minecraft.world.inventory.tooltip.TooltipComponent;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RegisterClientTooltipComponentFactoriesEvent;

@EventBusSubscriber(modid = "truperpg", value = Dist.CLIENT)
public final class ArtisanTooltipHandler {

    private ArtisanTooltipHandler() {
    }

    @SubscribeEvent
    public static void registerTooltipComponents(RegisterClientTooltipComponentFactoriesEvent event) {
        // Without this mapping, the client would have no renderer for the component appended
        // below.
        event.register(ArtisanTooltipComponent.class, ArtisanTooltipClient::new);
    }

    /**
     * Tooltip visual via {@link TooltipComponent} (fora do pipeline de wrapping de texto).
     */
    public static void appendArtisanComponent(List<Either<FormattedText, TooltipComponent>> elements, ItemStack stack) {
        // Only non-empty stacks that the tool-level catalogue accepts as levelable can get an
        // artisan line.
        if (stack == null || stack.isEmpty() || !ToolLevelCatalog.isLevelable(stack)) {
            return;
        }
        String artisan = ArtisanStorage.artisanOf(stack);
        // A null artisan means the stack records none, and no line is added. This is a different
        // case from an empty name.
        if (artisan == null) {
            return;
        }
        // The component is added as the right side of the Either, so it is drawn as an image row
        // and is not wrapped as text. The label colour is fixed, and the name colour is computed
        // from the stack.
        elements.add(Either.right(new ArtisanTooltipComponent(
                artisan,
                ArtisanTooltipColors.LABEL,
                ArtisanTooltipColors.nameColor(stack))));
    }
}
