/*
 * Hooks the economy tooltip into the client tooltip pipeline. Registration maps the footer and
 * separator data records to the client renderers that draw them. During component gathering, a
 * stack that is not a warp token and that resolves to a rarity has its extra text lines stripped,
 * and a rarity-colored separator goes directly under the name. appendFooter applies the same
 * checks and adds the footer at the end of a list its caller supplies; it is not an event listener
 * itself.
 */
package br.com.torsania.truperpg.client.economy;

import br.com.torsania.truperpg.economy.EconomyRarity;
import br.com.torsania.truperpg.warps.client.WarpTooltipHandler;

import com.mojang.datafixers.util.Either;

import java.util.Iterator;
import java.util.List;

import net.minecraft.network.chat.FormattedText;
import net.minecraft.world.inventory.tooltip.TooltipComponent;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RegisterClientTooltipComponentFactoriesEvent;
import net.neoforged.neoforge.client.event.RenderTooltipEvent;

/**
 * Registers the economy tooltip components and adds the rarity separator and footer to item tooltips.
 */
@EventBusSubscriber(modid = "truperpg", value = Dist.CLIENT)
public final class EconomyTooltipComponents {
    private EconomyTooltipComponents() {}

    @SubscribeEvent
    public static void registerTooltipComponents(RegisterClientTooltipComponentFactoriesEvent event) {
        // Without these factories, the data records added to tooltip element lists would have no
        // renderer.
        event.register(
            EconomyTooltipFooterComponent.class,
            EconomyTooltipFooterClient::new
        );
        event.register(
            EconomyTooltipSeparatorComponent.class,
            EconomyTooltipSeparatorClient::new
        );
    }

    /**
     * Low priority lets normal- and high-priority listeners add their elements before this one
     * strips lines and inserts the separator.
     */
    @SubscribeEvent(priority = EventPriority.LOW)
    public static void onGatherComponents(RenderTooltipEvent.GatherComponents event) {
        ItemStack stack = event.getItemStack();
        if (stack == null || stack.isEmpty()) {
            return;
        }
        if (WarpTooltipHandler.isWarpToken(stack)) {
            return;
        }

        EconomyTooltipResolver.Resolved resolved = EconomyTooltipResolver.resolve(stack);
        if (resolved == null || resolved.rarity() == null) {
            return;
        }

        EconomyRarity rarity = resolved.rarity();
        List<Either<FormattedText, TooltipComponent>> elements = event.getTooltipElements();
        stripExtraLines(elements);

        // Index 1 is right after the name, which stripping keeps as the first text element. The
        // emptiness check avoids an out-of-range insert.
        if (!elements.isEmpty()) {
            int separatorColor = withAlpha(rarity.borderEnd(), 170);
            elements.add(1, Either.right(new EconomyTooltipSeparatorComponent(separatorColor)));
        }
    }

    public static void appendFooter(List<Either<FormattedText, TooltipComponent>> elements, ItemStack stack) {
        if (stack == null || stack.isEmpty()) {
            return;
        }
        if (WarpTooltipHandler.isWarpToken(stack)) {
            return;
        }

        EconomyTooltipResolver.Resolved resolved = EconomyTooltipResolver.resolve(stack);
        if (resolved == null || resolved.rarity() == null) {
            return;
        }

        elements.add(Either.right(new EconomyTooltipFooterComponent(
            resolved.rarity(),
            resolved.category(),
            resolved.price()
        )));
    }

    /**
     * Component elements are skipped and kept. The first text element is treated as the name and
     * kept, and later text lines are removed when EconomyTooltipHandler.isNonGameplayLine matches
     * them.
     */
    private static void stripExtraLines(List<Either<FormattedText, TooltipComponent>> elements) {
        Iterator<Either<FormattedText, TooltipComponent>> it = elements.iterator();
        boolean skippedName = false;
        while (it.hasNext()) {
            Either<FormattedText, TooltipComponent> element = it.next();
            if (element.right().isPresent()) {
                continue;
            }
            FormattedText text = element.left().orElse(null);
            if (text == null) {
                it.remove();
                continue;
            }
            if (!skippedName) {
                skippedName = true;
                continue;
            }
            if (EconomyTooltipHandler.isNonGameplayLine(text.getString())) {
                it.remove();
            }
        }
    }

    /**
     * Replaces the top byte with the given alpha: 0xFF112233 with alpha 170 (0xAA) gives
     * 0xAA112233, roughly two-thirds opaque.
     */
    private static int withAlpha(int color, int alpha) {
        return (alpha << 24) | (color & 0x00FFFFFF);
    }
}
