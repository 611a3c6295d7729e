// Stand-in for Minecraft's Enchantment (net.minecraft.world.item.enchantment): plain data of a data-driven enchantment.
package net.minecraft.world.item.enchantment;

import java.util.Set;
import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public record Enchantment(Component description, Set<Item> supportedItems, Set<Holder<Enchantment>> exclusiveSet) {
    public boolean canEnchant(ItemStack stack) {
        return supportedItems.contains(stack.getItem());
    }

    public static Component getFullname(Holder<Enchantment> holder, int level) {
        // Always adds the level, where the game leaves it off for single-level enchantments.
        return Component.literal("").append(holder.value().description()).append(" ")
                .append(Component.translatable("enchantment.level." + level));
    }
}
