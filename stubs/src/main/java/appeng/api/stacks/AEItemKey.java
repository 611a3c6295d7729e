// Stand-in for AE2's AEItemKey (appeng.api.stacks): an item with its components, as a storage key.
package appeng.api.stacks;

import net.minecraft.world.item.ItemStack;

public final class AEItemKey extends AEKey {
    private final ItemStack prototype;

    private AEItemKey(ItemStack prototype) {
        this.prototype = prototype;
    }

    public static AEItemKey of(ItemStack stack) {
        return stack.isEmpty() ? null : new AEItemKey(stack.copyWithCount(1));
    }

    public ItemStack toStack() {
        return prototype.copyWithCount(1);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof AEItemKey other && ItemStack.isSameItemSameComponents(prototype, other.prototype);
    }

    @Override
    public int hashCode() {
        return prototype.getItem().hashCode();
    }
}
