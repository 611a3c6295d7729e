/*
 * Cleans up and recolors item tooltips for stacks that have an economy rarity. The listener runs
 * at the lowest priority, after other listeners have added their lines. It skips warp tokens and
 * stacks the resolver cannot rate, removes every later line that looks non-gameplay, then tints
 * the first line, the item name, with the rarity's name color. isNonGameplayLine is shared with
 * EconomyTooltipComponents, so both tooltip passes apply the same filter.
 */
package br.com.torsania.truperpg.client.economy;

import br.com.torsania.truperpg.warps.client.WarpTooltipHandler;

import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;

@EventBusSubscriber(modid = "truperpg", value = Dist.CLIENT)
public final class EconomyTooltipHandler {
    /**
     * Creative tab names in English and Portuguese, lowercase, with both accented and unaccented
     * spellings. They are compared against trimmed, lowercased line text.
     */
    private static final Set<String> CREATIVE_CATEGORY_LINES = Set.of(
        "ingredients",
        "ingredientes",
        "building blocks",
        "blocos de construcao",
        "blocos de construção",
        "decoration blocks",
        "blocos decorativos",
        "redstone blocks",
        "blocos de redstone",
        "transportation",
        "transportes",
        "miscellaneous",
        "diversos",
        "food & drinks",
        "comidas e bebidas",
        "tools & utilities",
        "ferramentas e utilitarios",
        "ferramentas e utilitários",
        "combat",
        "combate",
        "spawn eggs",
        "ovos geradores",
        "operator utilities",
        "utilitarios de operador",
        "utilitários de operador",
        "functional blocks",
        "blocos funcionais",
        "natural blocks",
        "blocos naturais",
        "colored blocks",
        "blocos coloridos"
    );

    private EconomyTooltipHandler() {}

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onItemTooltip(ItemTooltipEvent event) {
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

        List<Component> tooltip = event.getToolTip();
        stripNonGameplayLines(tooltip);

        if (!tooltip.isEmpty()) {
            // The color is applied to a copy, so the original component object is left unchanged.
            Component first = tooltip.getFirst();
            tooltip.set(
                0,
                first.copy().withStyle(Style.EMPTY.withColor(resolved.rarity().nameColor()))
            );
        }
    }

    /**
     * Non-gameplay lines are blank lines, lines starting with "minecraft:", any line containing
     * "component", and exact creative tab names. For example, " Building Blocks " is removed.
     */
    static boolean isNonGameplayLine(String plain) {
        if (plain == null || plain.isBlank()) {
            return true;
        }
        String normalized = plain.trim().toLowerCase(Locale.ROOT);
        if (normalized.startsWith("minecraft:")) {
            return true;
        }
        if (normalized.contains("component")) {
            return true;
        }
        return CREATIVE_CATEGORY_LINES.contains(normalized);
    }

    private static void stripNonGameplayLines(List<Component> tooltip) {
        Iterator<Component> iterator = tooltip.iterator();
        boolean skippedName = false;
        while (iterator.hasNext()) {
            Component line = iterator.next();
            // The first line is always kept, even if it would match the filter.
            if (!skippedName) {
                skippedName = true;
                continue;
            }
            if (isNonGameplayLine(line.getString())) {
                iterator.remove();
            }
        }
    }
}
