/*
 * Replaces the tooltip of a stack matching the entry scheduled in RuneEnchantTableTooltipContext
 * with only that entry's title. It does this both for ItemTooltipEvent text lines and for
 * RenderTooltipEvent.GatherComponents elements. The replacing handlers run at HIGH priority, and a
 * LOWEST-priority GatherComponents handler then clears the entry, so a scheduled entry lasts for
 * one gathering pass of a matching stack.
 */
package br.com.torsania.truperpg.client.screen;

import com.mojang.datafixers.util.Either;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.world.inventory.tooltip.TooltipComponent;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderTooltipEvent;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;

@EventBusSubscriber(modid = "truperpg", value = Dist.CLIENT)
final class RuneEnchantTableTooltipHandler {
    private RuneEnchantTableTooltipHandler() {
    }

    /**
     * Matching compares only the item type, so any stack of the same item gets the title, not just
     * the stored preview copy.
     */
    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onItemTooltip(ItemTooltipEvent event) {
        RuneEnchantTableTooltipContext.Entry entry = RuneEnchantTableTooltipContext.peek();
        if (entry == null || !RuneEnchantTableTooltipContext.matches(event.getItemStack())) {
            return;
        }

        List<Component> tooltip = event.getToolTip();
        tooltip.clear();
        tooltip.add(entry.title());
    }

    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onGatherComponents(RenderTooltipEvent.GatherComponents event) {
        RuneEnchantTableTooltipContext.Entry entry = RuneEnchantTableTooltipContext.peek();
        if (entry == null || !RuneEnchantTableTooltipContext.matches(event.getItemStack())) {
            return;
        }

        List<Either<FormattedText, TooltipComponent>> elements = event.getTooltipElements();
        elements.clear();
        elements.add(Either.left(entry.title()));
    }

    /**
     * At LOWEST priority this runs after onGatherComponents for the same event, so the title is
     * already applied before the entry is dropped.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void clearContext(RenderTooltipEvent.GatherComponents event) {
        if (RuneEnchantTableTooltipContext.matches(event.getItemStack())) {
            RuneEnchantTableTooltipContext.clear();
        }
    }
}
