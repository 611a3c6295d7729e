/*
 * Adds artefact information to item tooltips on the client. Two ItemTooltipEvent listeners edit
 * the text lines: one passes armor pieces to ArtefactTooltipHelper.applyArmorOnlyTooltip with the
 * slot it resolves, and the other appends the artefact section for ItemArtefact items. During
 * RenderTooltipEvent.GatherComponents, TrupeSuit pieces also get an ArtefactTooltipComponent added
 * after all the text elements. The factory registered in registerTooltipComponents turns that
 * component into an ArtefactTooltipClient, which draws it.
 */
package br.com.torsania.truperpg.artefact.client;

import br.com.torsania.truperpg.artefact.ArtefactTooltipHelper;
import br.com.torsania.truperpg.content.artefacs.ItemArtefact;
import br.com.torsania.truperpg.content.suit.ItemTrupeSuitArmor;
import br.com.torsania.truperpg.content.suit.TrupeSuitType;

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
 * Tooltip do TrupeSuit (artefatos agrupados por peça) via TooltipComponent.
 */
@EventBusSubscriber(modid = "truperpg", value = Dist.CLIENT)
public final class ArtefactTooltipHandler {
    private ArtefactTooltipHandler() {}

    /**
     * Maps the ArtefactTooltipComponent data class to ArtefactTooltipClient. Without this mapping,
     * the component added in appendComponent has no client renderer.
     */
    public static void registerTooltipComponents(RegisterClientTooltipComponentFactoriesEvent event) {
        event.register(ArtefactTooltipComponent.class, ArtefactTooltipClient::new);
    }

    /**
     * LOWEST priority makes this run after listeners at every higher priority, so it sees and
     * edits the tooltip lines they have already added. Stacks for which resolveArmorSlot returns
     * null are left untouched.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onArmorTooltip(ItemTooltipEvent event) {
        ItemStack stack = event.getItemStack();
        EquipmentSlot slot = ArtefactTooltipHelper.resolveArmorSlot(stack);
        if (slot == null) {
            return;
        }
        ArtefactTooltipHelper.applyArmorOnlyTooltip(event.getToolTip(), slot, stack);
    }

    /**
     * Para itens de artefato, acrescenta a seção de artefato montada por
     * ArtefactTooltipHelper.appendArtefactItemTooltips.
     */
    @SubscribeEvent(priority = EventPriority.LOW)
    public static void onArtefactItemTooltip(ItemTooltipEvent event) {
        if (!(event.getItemStack().getItem() instanceof ItemArtefact)) {
            return;
        }
        ArtefactTooltipHelper.appendArtefactItemTooltips(event.getItemStack(), event.getToolTip());
    }

    /**
     * Para peças do TrupeSuit, injeta um component visual de slots no fim
     * dos elementos do tooltip.
     */
    @SubscribeEvent(priority = EventPriority.LOW)
    public static void onGatherComponents(RenderTooltipEvent.GatherComponents event) {
        appendComponent(event.getTooltipElements(), event.getItemStack());
    }

    /**
     * Appends at the end of the given list, so the slot component shows below all text lines. It
     * does nothing for null or empty stacks, for items that are not ItemTrupeSuitArmor, for suits
     * whose type is not TRUPESUIT, or when summarize returns an empty Optional.
     */
    public static void appendComponent(List<Either<FormattedText, TooltipComponent>> elements, ItemStack stack) {
        if (stack == null || stack.isEmpty()) {
            return;
        }
        if (!(stack.getItem() instanceof ItemTrupeSuitArmor suit) || suit.suitType() != TrupeSuitType.TRUPESUIT) {
            return;
        }

        ArtefactTooltipHelper.summarize(stack).ifPresent(summary ->
                elements.add(Either.right(new ArtefactTooltipComponent(summary.slotItems()))));
    }
}
