/*
 * Read-only lookups of an enchantment's level by resource key, on a stack, in one equipment slot
 * of a living entity, or as the highest level across all slots, plus a registry lookup for the
 * enchantment's holder. Levels come from getEnchantmentsForCrafting, so enchanted books report
 * their stored enchantments. A missing enchantment reads as level 0.
 */
package br.com.torsania.truperpg.enchant.trupe;

import it.unimi.dsi.fastutil.objects.Object2IntMap;

import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.ItemEnchantments;

public final class TrupeEnchantmentHelper {

    private TrupeEnchantmentHelper() {
    }

    /**
     * Null and empty stacks give 0; otherwise the first entry whose holder is bound to the key
     * supplies the level.
     */
    public static int getLevel(ItemStack stack, ResourceKey<Enchantment> key) {
        if (stack == null || stack.isEmpty()) {
            return 0;
        }
        ItemEnchantments enchantments = EnchantmentHelper.getEnchantmentsForCrafting(stack);
        for (Object2IntMap.Entry<Holder<Enchantment>> entry : enchantments.entrySet()) {
            if (entry.getKey().is(key)) {
                return entry.getIntValue();
            }
        }
        return 0;
    }

    public static int getLevel(LivingEntity entity, EquipmentSlot slot, ResourceKey<Enchantment> key) {
        return getLevel(entity.getItemBySlot(slot), key);
    }

    /**
     * Checks every EquipmentSlot value, hands included, and keeps the highest: a helmet at 2 and
     * boots at 3 give 3.
     */
    public static int maxEquippedLevel(LivingEntity entity, ResourceKey<Enchantment> key) {
        int max = 0;
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            max = Math.max(max, getLevel(entity, slot, key));
        }
        return max;
    }

    public static boolean has(ItemStack stack, ResourceKey<Enchantment> key) {
        return getLevel(stack, key) > 0;
    }

    /**
     * Throws when the enchantment registry or the key is absent instead of returning null, so call
     * it only where the key is known to be registered.
     */
    public static Holder<Enchantment> requireHolder(ResourceKey<Enchantment> key, RegistryAccess access) {
        return access.lookupOrThrow(Registries.ENCHANTMENT).getOrThrow(key);
    }
}
