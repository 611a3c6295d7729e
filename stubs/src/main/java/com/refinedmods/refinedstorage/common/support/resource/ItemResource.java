// Stand-in for Refined Storage's ItemResource (com.refinedmods.refinedstorage.common.support.resource): an item with its components, as a resource.
package com.refinedmods.refinedstorage.common.support.resource;

import com.refinedmods.refinedstorage.api.resource.ResourceKey;
import net.minecraft.world.item.ItemStack;

public final class ItemResource implements ResourceKey {
    private final ItemStack prototype;

    private ItemResource(ItemStack prototype) {
        this.prototype = prototype;
    }

    public static ItemResource ofItemStack(ItemStack stack) {
        return new ItemResource(stack.copyWithCount(1));
    }

    public ItemStack toItemStack() { return prototype.copyWithCount(1); }
    public ItemStack toItemStack(int count) { return prototype.copyWithCount(count); }
    public long getInterfaceExportLimit() { return prototype.getMaxStackSize(); }

    @Override
    public boolean equals(Object o) {
        return o instanceof ItemResource other && ItemStack.isSameItemSameComponents(prototype, other.prototype);
    }

    @Override
    public int hashCode() {
        return prototype.getItem().hashCode();
    }
}
