/*
 * Shapes client tooltips for items that carry an economy rarity. onGatherComponents handles each
 * gathered tooltip at low priority. It leaves rune-table and warp-token stacks untouched and
 * strips equipment modifier lines. For stacks the resolver gives a rarity, it also drops
 * non-gameplay lines and inserts a rarity-tinted separator under the name. appendFooter adds the
 * rarity, category, price and tool level footer to an element list it is given.
 * registerTooltipComponents maps both data components to their client renderers.
 */
package br.com.torsania.truperpg.client.economy;

import br.com.torsania.truperpg.client.screen.RuneEnchantTableTooltipContext;
import br.com.torsania.truperpg.client.tooltip.TrupeTooltipSupport;
import br.com.torsania.truperpg.economy.EconomyRarity;
import br.com.torsania.truperpg.toollevel.ToolLevelCatalog;
import br.com.torsania.truperpg.toollevel.ToolLevelConfig;
import br.com.torsania.truperpg.toollevel.ToolLevelStorage;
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

@EventBusSubscriber(modid = "truperpg", value = Dist.CLIENT)
public final class EconomyTooltipComponents {
    private EconomyTooltipComponents() {
    }

    /**
     * Each data record is paired with the client class whose constructor takes it. Tooltip
     * elements of these types are drawn by those renderers.
     */
    public static void registerTooltipComponents(RegisterClientTooltipComponentFactoriesEvent event) {
        event.register(EconomyTooltipFooterComponent.class, EconomyTooltipFooterClient::new);
        event.register(EconomyTooltipSeparatorComponent.class, EconomyTooltipSeparatorClient::new);
    }

    /**
     * LOW priority runs this after normal-priority listeners, so lines they add are also subject
     * to stripping and the separator index.
     */
    @SubscribeEvent(priority = EventPriority.LOW)
    public static void onGatherComponents(RenderTooltipEvent.GatherComponents event) {
        ItemStack stack = event.getItemStack();
        if (stack == null || stack.isEmpty()) {
            return;
        }
        if (RuneEnchantTableTooltipContext.matches(stack)) {
            return;
        }
        if (WarpTooltipHandler.isWarpToken(stack)) {
            return;
        }

        List<Either<FormattedText, TooltipComponent>> elements = event.getTooltipElements();
        // This runs before the rarity check, so equipment loses modifier lines even when no
        // economy data resolves.
        if (TrupeTooltipSupport.isEquipmentStack(stack)) {
            TrupeTooltipSupport.stripEquipmentModifierElements(elements);
        }

        EconomyTooltipResolver.Resolved resolved = EconomyTooltipResolver.resolve(stack);
        if (resolved == null || resolved.rarity() == null) {
            return;
        }

        EconomyRarity rarity = resolved.rarity();
        // Stripping happens before the insert. Index 1 then sits directly after the first text
        // line that stripExtraLines always keeps.
        stripExtraLines(elements);

        if (!elements.isEmpty()) {
            // An alpha of 170 makes the rarity's end border colour semi-transparent. For example,
            // 0xFF3366CC becomes 0xAA3366CC.
            int separatorColor = withAlpha(rarity.borderEnd(), 170);
            elements.add(1, Either.right(new EconomyTooltipSeparatorComponent(separatorColor)));
        }
    }

    /**
     * Appends to the end of the list, unlike the separator. Unlike onGatherComponents, it does not
     * skip rune-table stacks.
     */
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
                resolved.price(),
                resolveToolLevel(stack)
        )));
    }

    /**
     * null means no level pill in the footer: the feature is off, or the stack is not levelable.
     */
    private static Integer resolveToolLevel(ItemStack stack) {
        if (!ToolLevelConfig.enabled()) {
            return null;
        }
        if (!ToolLevelCatalog.isLevelable(stack)) {
            return null;
        }
        return ToolLevelStorage.levelOf(stack);
    }

    /**
     * Walks the list in place with the iterator so removal is valid mid-loop. Tooltip component
     * entries are kept. Text-less entries are removed. The first text line, taken as the name, is
     * kept. Later text lines are removed when EconomyTooltipHandler calls them non-gameplay.
     */
    private static void stripExtraLines(List<Either<FormattedText, TooltipComponent>> elements) {
        Iterator<Either<FormattedText, TooltipComponent>> iterator = elements.iterator();
        boolean skippedName = false;
        while (iterator.hasNext()) {
            Either<FormattedText, TooltipComponent> element = iterator.next();
            if (element.right().isPresent()) {
                continue;
            }

            FormattedText text = element.left().orElse(null);
            if (text == null) {
                iterator.remove();
                continue;
            }

            if (!skippedName) {
                skippedName = true;
                continue;
            }

            if (EconomyTooltipHandler.isNonGameplayLine(text.getString())) {
                iterator.remove();
            }
        }
    }

    /**
     * Replaces the top byte of an ARGB colour with alpha and keeps the RGB bits. alpha is expected
     * to be in 0 to 255.
     */
    private static int withAlpha(int color, int alpha) {
        return (alpha << 24) | (color & 0x00FFFFFF);
    }
}
