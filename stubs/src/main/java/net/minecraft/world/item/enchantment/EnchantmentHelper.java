// Stand-in for Minecraft's EnchantmentHelper (net.minecraft.world.item.enchantment): reads enchantments off stacks.
package net.minecraft.world.item.enchantment;

import java.util.Collection;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public final class EnchantmentHelper {
    private EnchantmentHelper() {
    }

    public static ItemEnchantments getEnchantmentsForCrafting(ItemStack stack) {
        return stack.getOrDefault(stack.is(Items.ENCHANTED_BOOK) ? DataComponents.STORED_ENCHANTMENTS : DataComponents.ENCHANTMENTS,
                ItemEnchantments.EMPTY);
    }

    public static boolean isEnchantmentCompatible(Collection<Holder<Enchantment>> existing, Holder<Enchantment> candidate) {
        for (Holder<Enchantment> other : existing) {
            if (other.equals(candidate) || other.value().exclusiveSet().contains(candidate)
                    || candidate.value().exclusiveSet().contains(other)) {
                return false;
            }
        }
        return true;
    }
}
