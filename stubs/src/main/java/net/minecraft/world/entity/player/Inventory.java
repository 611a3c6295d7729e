// Stand-in for Minecraft's Inventory (net.minecraft.world.entity.player): 36 main slots, armour and offhand, and a selected slot.
package net.minecraft.world.entity.player;

import java.util.Map;
import net.minecraft.core.NonNullList;
import net.minecraft.world.Container;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;

/**
 * Holds 36 main slots and five equipment slots in one list indexed 0 to 40; unlike Minecraft, add
 * fills only the main slots, without trying the selected slot or the offhand first.
 */
public class Inventory implements Container {
    public static final Map<Integer, EquipmentSlot> EQUIPMENT_SLOT_MAPPING = Map.of(
            36, EquipmentSlot.FEET, 37, EquipmentSlot.LEGS, 38, EquipmentSlot.CHEST, 39, EquipmentSlot.HEAD, 40, EquipmentSlot.OFFHAND);
    public static final int INVENTORY_SIZE = 36;

    public final Player player;
    private final NonNullList<ItemStack> items = NonNullList.withSize(INVENTORY_SIZE + EQUIPMENT_SLOT_MAPPING.size(), ItemStack.EMPTY);
    private int selected;

    public Inventory(Player player) {
        this.player = player;
    }

    public void setSelectedSlot(int slot) {
        selected = slot;
    }

    int slotOf(EquipmentSlot slot) {
        if (slot == EquipmentSlot.MAINHAND) {
            return selected;
        }
        for (Map.Entry<Integer, EquipmentSlot> e : EQUIPMENT_SLOT_MAPPING.entrySet()) {
            if (e.getValue() == slot) {
                return e.getKey();
            }
        }
        return -1;
    }

    public boolean add(ItemStack stack) {
        if (stack.isEmpty()) {
            return false;
        }
        for (int i = 0; i < INVENTORY_SIZE && !stack.isEmpty(); i++) {
            ItemStack existing = items.get(i);
            if (!existing.isEmpty() && ItemStack.isSameItemSameComponents(existing, stack)) {
                int moved = Math.min(stack.getCount(), existing.getMaxStackSize() - existing.getCount());
                if (moved > 0) {
                    existing.grow(moved);
                    stack.shrink(moved);
                }
            }
        }
        for (int i = 0; i < INVENTORY_SIZE && !stack.isEmpty(); i++) {
            if (items.get(i).isEmpty()) {
                items.set(i, stack.split(stack.getMaxStackSize()));
            }
        }
        return stack.isEmpty();
    }

    // As the host: what the inventory can't take is dropped at the player.
    public void placeItemBackInInventory(ItemStack stack) {
        if (!add(stack) && !stack.isEmpty()) {
            player.drop(stack, false);
        }
    }

    @Override
    public int getContainerSize() {
        return items.size();
    }

    @Override
    public boolean isEmpty() {
        return items.stream().allMatch(ItemStack::isEmpty);
    }

    @Override
    public ItemStack getItem(int slot) {
        return slot >= 0 && slot < items.size() ? items.get(slot) : ItemStack.EMPTY;
    }

    @Override
    public ItemStack removeItem(int slot, int amount) {
        return ContainerHelper.removeItem(items, slot, amount);
    }

    @Override
    public ItemStack removeItemNoUpdate(int slot) {
        return ContainerHelper.takeItem(items, slot);
    }

    @Override
    public void setItem(int slot, ItemStack stack) {
        if (slot >= 0 && slot < items.size()) {
            items.set(slot, stack);
        }
    }

    @Override
    public void setChanged() {
    }

    @Override
    public boolean stillValid(Player player) {
        return player.isAlive();
    }

    @Override
    public void clearContent() {
        items.clear();
    }
}
