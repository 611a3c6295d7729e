/*
 * Chooses the ARGB colour used for an item's name in the artisan tooltip. The colour is picked by
 * a fixed priority of checks on the stack: tool-level state, then economy rarity, then
 * enchantments, then item category. LABEL is the public colour used for the label text.
 */
package br.com.torsania.truperpg.client.artisan;

import br.com.torsania.truperpg.client.economy.EconomyItemCategory;
import br.com.torsania.truperpg.client.economy.EconomyTooltipResolver;
import br.com.torsania.truperpg.toollevel.ToolLevelCatalog;
import br.com.torsania.truperpg.toollevel.ToolLevelConfig;
import br.com.torsania.truperpg.toollevel.ToolLevelService;
import br.com.torsania.truperpg.toollevel.ToolLevelStorage;

import net.minecraft.core.component.DataComponents;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.ItemEnchantments;

/**
 * Cor do nome da ferramenta para identificação visual na tooltip.
 */
public final class ArtisanTooltipColors {

    public static final int LABEL = 0xFFAAAAAA;
    private static final int UNLEVELED = 0xFF888888;
    private static final int BONUS = 0xFF88CCFF;
    private static final int ENCHANT = 0xFF55FFFF;
    private static final int ATTRIBUTE_POSITIVE = 0xFF55FF55;
    private static final int ATTRIBUTE_BASE = 0xFF5555FF;
    private static final int DEFAULT = 0xFFCCCCCC;

    private ArtisanTooltipColors() {
    }

    /**
     * Checks run in priority order and the first match wins. An empty or null stack gives the
     * default grey. A levelable tool with no level and no level data gives the unlevelled grey,
     * and one with bonus lines gives light blue. Otherwise, a resolved rarity supplies its own
     * colour, any enchantment gives cyan, and the category accent is the last fallback.
     */
    public static int nameColor(ItemStack stack) {
        if (stack == null || stack.isEmpty()) {
            return DEFAULT;
        }
        if (ToolLevelConfig.enabled() && ToolLevelCatalog.isLevelable(stack)) {
            int level = ToolLevelStorage.levelOf(stack);
            // A level of 0 or below only counts as unlevelled when the stack also has no stored
            // level data. A tool that has data but is at level 0 goes on to the bonus check.
            if (level <= 0 && !ToolLevelStorage.hasLevelData(stack)) {
                return UNLEVELED;
            }
            // A levelable tool that has data but no bonus lines leaves this block and is coloured
            // by the economy checks that follow.
            if (!ToolLevelService.bonusLines(stack).isEmpty()) {
                return BONUS;
            }
        }

        var resolved = EconomyTooltipResolver.resolve(stack);
        // Both the resolved result and its rarity can be null. Either case falls through to the
        // enchantment check.
        if (resolved != null && resolved.rarity() != null) {
            return resolved.rarity().nameColor();
        }
        if (hasEnchantments(stack)) {
            return ENCHANT;
        }
        // The switch has no default branch, so every category in the enum must appear in it.
        return categoryAccent(EconomyItemCategory.fromStack(stack));
    }

    private static boolean hasEnchantments(ItemStack stack) {
        ItemEnchantments enchantments = stack.getOrDefault(DataComponents.ENCHANTMENTS, ItemEnchantments.EMPTY);
        return !enchantments.isEmpty();
    }

    private static int categoryAccent(EconomyItemCategory category) {
        return switch (category) {
            case ARMOR -> ATTRIBUTE_BASE;
            case WEAPON -> ENCHANT;
            case TOOL -> ATTRIBUTE_POSITIVE;
            // Food, blocks and plain items share the neutral default grey.
            case FOOD, BLOCK, ITEM -> DEFAULT;
        };
    }
}
