package br.com.torsania.truperpg.client.screen;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

/**
 * Holds a preview stack whose tooltip is replaced by a single title line.
 * The entry is cleared once the tooltip for a matching stack has been gathered.
 */
public final class RuneEnchantTableTooltipContext {
    /**
     * Only one entry is held; a new schedule replaces the previous one.
     */
    @Nullable
    private static Entry active;

    private RuneEnchantTableTooltipContext() {
    }

    record Entry(ItemStack previewStack, Component title) {
    }

    static void schedule(ItemStack previewStack, Component title) {
        // A copy is stored, so later changes to the caller's stack do not alter the preview.
        active = new Entry(previewStack.copy(), title);
    }

    static void clear() {
        active = null;
    }

    /**
     * ItemStack.isSameItem compares only the item, so any stack of the same item counts as a
     * match.
     */
    public static boolean matches(ItemStack stack) {
        Entry entry = active;
        return entry != null && ItemStack.isSameItem(entry.previewStack(), stack);
    }

    @Nullable
    static Entry peek() {
        return active;
    }
}
