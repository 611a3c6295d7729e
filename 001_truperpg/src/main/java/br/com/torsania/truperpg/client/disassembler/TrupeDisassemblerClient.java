/*
 * Adds the disassembler's own lines to item tooltips on the client. Each tooltip event is checked,
 * and only disassembler stacks are passed on to ItemTrupeDisassembler, which writes into the
 * event's tooltip list.
 */
package br.com.torsania.truperpg.client.disassembler;

import br.com.torsania.truperpg.content.disassembler.ItemTrupeDisassembler;

import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;

@EventBusSubscriber(modid = "truperpg", value = Dist.CLIENT)
public final class TrupeDisassemblerClient {

    private TrupeDisassemblerClient() {
    }

    @SubscribeEvent
    public static void onItemTooltip(ItemTooltipEvent event) {
        ItemStack stack = event.getItemStack();
        // Every other item is skipped. This event fires for every tooltip that is shown, so this
        // check runs on each one.
        if (!ItemTrupeDisassembler.isDisassembler(stack)) {
            return;
        }
        ItemTrupeDisassembler.appendTooltipLines(stack, event.getToolTip());
    }
}
