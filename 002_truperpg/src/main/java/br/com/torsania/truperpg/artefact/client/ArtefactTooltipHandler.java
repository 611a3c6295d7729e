/*
 * Wires artefact tooltips on the client only. It registers the factory that turns
 * ArtefactTooltipComponent data into a client renderer, then reacts to three tooltip events: armor
 * stacks get armor-specific lines, artefact items get extra text lines, and suit armor stacks get
 * an icon grid component when rendering gathers components. The work itself is done in
 * ArtefactTooltipHelper; these handlers only filter stacks and pass in the event's lists, which
 * the helper changes in place.
 */
package br.com.torsania.truperpg.artefact.client;

import br.com.torsania.truperpg.artefact.ArtefactTooltipHelper;
import br.com.torsania.truperpg.content.artefacs.ItemArtefact;
import br.com.torsania.truperpg.content.suit.ItemTrupeSuitArmor;

import com.mojang.datafixers.util.Either;

import java.util.List;

import net.minecraft.network.chat.FormattedText;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.inventory.tooltip.TooltipComponent;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RegisterClientTooltipComponentFactoriesEvent;
import net.neoforged.neoforge.client.event.RenderTooltipEvent;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;

/**
 * Registers the tooltip image factory, fills the item tooltip for armor, and
 * appends the icon grid component for suit armor stacks
 * (via {@link RenderTooltipEvent.GatherComponents}).
 */
@EventBusSubscriber(modid = "truperpg", value = Dist.CLIENT)
public final class ArtefactTooltipHandler {

    private ArtefactTooltipHandler() {}

    @SubscribeEvent
    public static void registerTooltipComponents(
            RegisterClientTooltipComponentFactoriesEvent event) {
        // Maps the component data class to its client renderer. Without this mapping, the
        // component that appendComponent adds could not be turned into something drawable.
        event.register(ArtefactTooltipComponent.class, ArtefactTooltipClient::new);
    }

    /** Runs last among item-tooltip listeners. */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onArmorTooltip(ItemTooltipEvent event) {
        ItemStack stack = event.getItemStack();
        // A null slot means the stack is not treated as armor, so the tooltip is left as it is.
        EquipmentSlot slot = ArtefactTooltipHelper.resolveArmorSlot(stack);
        if (slot == null) {
            return;
        }
        ArtefactTooltipHelper.applyArmorOnlyTooltip(event.getToolTip(), slot, stack);
    }

    /** Adds textual artefact lines for artefact items. */
    @SubscribeEvent(priority = EventPriority.LOW)
    public static void onArtefactItemTooltip(ItemTooltipEvent event) {
        if (!(event.getItemStack().getItem() instanceof ItemArtefact)) {
            return;
        }
        ArtefactTooltipHelper.appendArtefactItemTooltips(event.getItemStack(), event.getToolTip());
    }

    /** Appends the icon grid to the gathered tooltip elements. */
    @SubscribeEvent(priority = EventPriority.LOW)
    public static void onGatherComponents(RenderTooltipEvent.GatherComponents event) {
        // The gathered list holds both text lines and image components, so the grid can be added
        // after the text.
        appendComponent(event.getTooltipElements(), event.getItemStack());
    }

    /**
     * Public so other code can append the same grid to its own element list.
     */
    public static void appendComponent(
            List<Either<FormattedText, TooltipComponent>> elements,
            ItemStack stack) {
        // Empty or null stacks are skipped before any item lookup.
        if (stack == null || stack.isEmpty()) {
            return;
        }
        if (!(stack.getItem() instanceof ItemTrupeSuitArmor)) {
            return;
        }
        // An empty summary adds nothing. Either.right marks the entry as an image component rather
        // than formatted text.
        ArtefactTooltipHelper.summarize(stack).ifPresent(summary ->
                elements.add(Either.right(new ArtefactTooltipComponent(summary.slotItems()))));
    }
}
