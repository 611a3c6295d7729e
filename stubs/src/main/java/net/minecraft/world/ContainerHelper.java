// Stand-in for Minecraft's ContainerHelper (net.minecraft.world): split/take slots, save and load a list of stacks.
package net.minecraft.world;

import net.minecraft.core.NonNullList;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

public final class ContainerHelper {
    private ContainerHelper() {
    }

    public static ItemStack removeItem(NonNullList<ItemStack> items, int slot, int amount) {
        if (slot < 0 || slot >= items.size() || items.get(slot).isEmpty() || amount <= 0) {
            return ItemStack.EMPTY;
        }
        return items.get(slot).split(amount);
    }

    public static ItemStack takeItem(NonNullList<ItemStack> items, int slot) {
        if (slot < 0 || slot >= items.size()) {
            return ItemStack.EMPTY;
        }
        ItemStack stack = items.get(slot);
        items.set(slot, ItemStack.EMPTY);
        return stack;
    }

    public static void saveAllItems(ValueOutput output, NonNullList<ItemStack> items) {
        for (int i = 0; i < items.size(); i++) {
            if (!items.get(i).isEmpty()) {
                // Saves each stack under its own key; Minecraft writes one Items list with a slot
                // byte per stack.
                output.store("Item" + i, ItemStack.CODEC, items.get(i));
            }
        }
    }

    public static void loadAllItems(ValueInput input, NonNullList<ItemStack> items) {
        for (int i = 0; i < items.size(); i++) {
            items.set(i, input.read("Item" + i, ItemStack.CODEC).orElse(ItemStack.EMPTY));
        }
    }
}
