// Stand-in for Minecraft's ItemEnchantments (net.minecraft.world.item.enchantment): enchantment levels of an item.
package net.minecraft.world.item.enchantment;

import it.unimi.dsi.fastutil.objects.Object2IntLinkedOpenHashMap;
import it.unimi.dsi.fastutil.objects.Object2IntMap;
import java.util.Set;
import net.minecraft.core.Holder;

public final class ItemEnchantments {
    public static final ItemEnchantments EMPTY = new ItemEnchantments(new Object2IntLinkedOpenHashMap<>());

    private final Object2IntLinkedOpenHashMap<Holder<Enchantment>> levels;

    private ItemEnchantments(Object2IntLinkedOpenHashMap<Holder<Enchantment>> levels) {
        this.levels = levels;
    }

    public int getLevel(Holder<Enchantment> enchantment) {
        return levels.getInt(enchantment);
    }

    public Set<Object2IntMap.Entry<Holder<Enchantment>>> entrySet() {
        // Hands out the live entries, where the game wraps them as unmodifiable.
        return levels.object2IntEntrySet();
    }

    public boolean isEmpty() {
        return levels.isEmpty();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ItemEnchantments other && levels.equals(other.levels);
    }

    @Override
    public int hashCode() {
        return levels.hashCode();
    }

    public static final class Mutable {
        private final Object2IntLinkedOpenHashMap<Holder<Enchantment>> levels;

        public Mutable(ItemEnchantments from) {
            this.levels = new Object2IntLinkedOpenHashMap<>(from.levels);
        }

        public void set(Holder<Enchantment> enchantment, int level) {
            if (level <= 0) {
                levels.removeInt(enchantment);
            } else {
                // Keeps the level as given, where the game caps it at 255.
                levels.put(enchantment, level);
            }
        }

        public ItemEnchantments toImmutable() {
            return new ItemEnchantments(new Object2IntLinkedOpenHashMap<>(levels));
        }
    }
}
