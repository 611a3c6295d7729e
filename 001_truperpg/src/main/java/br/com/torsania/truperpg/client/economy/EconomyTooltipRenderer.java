/*
 * Replaces the tooltip background texture for rated stacks. The rarity comes from
 * EconomyTooltipResolver. The texture is set to the truperpg namespace with the rarity id as path
 * only when EconomyRarityRegistry reports a bundled texture for that id. Unrated stacks and
 * rarities without a bundled texture keep the event's current texture.
 */
package br.com.torsania.truperpg.client.economy;

import br.com.torsania.truperpg.economy.EconomyRarity;
import br.com.torsania.truperpg.economy.EconomyRarityRegistry;

import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderTooltipEvent;

/**
 * Swaps the tooltip texture for the bundled texture of the item's rarity.
 */
@EventBusSubscriber(modid = "truperpg", value = Dist.CLIENT)
public final class EconomyTooltipRenderer {
    private EconomyTooltipRenderer() {}

    @SubscribeEvent
    public static void onTooltipTexture(RenderTooltipEvent.Texture event) {
        ItemStack stack = event.getItemStack();
        if (stack == null || stack.isEmpty()) {
            return;
        }

        EconomyTooltipResolver.Resolved resolved = EconomyTooltipResolver.resolve(stack);
        if (resolved == null || resolved.rarity() == null) {
            return;
        }

        EconomyRarity rarity = resolved.rarity();
        if (!EconomyRarityRegistry.hasBundledTexture(rarity.id())) {
            return;
        }

        event.setTexture(Identifier.fromNamespaceAndPath("truperpg", rarity.id()));
    }
}
