// Stand-in for Minecraft's AbstractContainerMenu (net.minecraft.world.inventory): a menu with a list of slots over containers and synced data.
package net.minecraft.world.inventory;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public abstract class AbstractContainerMenu {
    public final List<Slot> slots = new ArrayList<>();
    private final List<ContainerData> dataSlots = new ArrayList<>();
    private final MenuType<?> menuType;
    public final int containerId;

    protected AbstractContainerMenu(MenuType<?> menuType, int containerId) {
        this.menuType = menuType;
        this.containerId = containerId;
    }

    public MenuType<?> getType() {
        return menuType;
    }

    protected Slot addSlot(Slot slot) {
        slot.index = slots.size();
        slots.add(slot);
        return slot;
    }

    protected void addDataSlots(ContainerData data) {
        dataSlots.add(data);
    }

    // As broadcastChanges: the menu's slots and data values that differ are sent to the remote (the client's menu of the
    // same id), which sets each slot as the host's client does.
    public void broadcastDataTo(AbstractContainerMenu remote) {
        for (int i = 0; i < slots.size() && i < remote.slots.size(); i++) {
            if (!ItemStack.matches(slots.get(i).getItem(), remote.slots.get(i).getItem())) {
                remote.slots.get(i).set(slots.get(i).getItem().copy());
            }
        }
        for (int d = 0; d < dataSlots.size() && d < remote.dataSlots.size(); d++) {
            ContainerData data = dataSlots.get(d);
            for (int i = 0; i < data.getCount(); i++) {
                if (remote.dataSlots.get(d).get(i) != data.get(i)) {
                    remote.dataSlots.get(d).set(i, data.get(i));
                }
            }
        }
    }

    // The local client copies the menu's changes at its next tick (broadcastDataTo), as the host's player tick
    // broadcasts them; nothing is sent here.
    public void broadcastChanges() {
    }

    public Slot getSlot(int index) {
        return slots.get(index);
    }

    public abstract ItemStack quickMoveStack(Player player, int index);

    public abstract boolean stillValid(Player player);

    public boolean clickMenuButton(Player player, int id) {
        return false;
    }

    private ItemStack carried = ItemStack.EMPTY;

    public ItemStack getCarried() {
        return carried;
    }

    // A click on a slot, as the host's menu handles it: PICKUP takes, puts, merges or swaps with the carried stack (button 0
    // the whole stack, 1 one item or half), QUICK_MOVE repeats quickMoveStack while it moves the same item.
    public void clicked(int slotIndex, int button, ClickType clickType, Player player) {
        Slot slot = slots.get(slotIndex);
        if (clickType == ClickType.QUICK_MOVE) {
            if (!slot.mayPickup(player)) {
                return;
            }
            for (ItemStack moved = quickMoveStack(player, slotIndex);
                    !moved.isEmpty() && ItemStack.isSameItem(slot.getItem(), moved); moved = quickMoveStack(player, slotIndex)) {
            }
            return;
        }
        ItemStack inSlot = slot.getItem();
        if (inSlot.isEmpty()) {
            if (!carried.isEmpty() && slot.mayPlace(carried)) {
                int amount = Math.min(button == 0 ? carried.getCount() : 1, slot.getMaxStackSize(carried));
                slot.set(carried.split(amount));
            }
        } else if (slot.mayPickup(player)) {
            if (carried.isEmpty()) {
                int amount = button == 0 ? inSlot.getCount() : (inSlot.getCount() + 1) / 2;
                ItemStack taken = slot.container.removeItem(slot.getContainerSlot(), amount);
                carried = taken;
                slot.onTake(player, taken);
            } else if (slot.mayPlace(carried)) {
                if (ItemStack.isSameItemSameComponents(inSlot, carried)) {
                    int amount = Math.min(Math.min(button == 0 ? carried.getCount() : 1, slot.getMaxStackSize(carried) - inSlot.getCount()),
                            carried.getCount());
                    if (amount > 0) {
                        inSlot.grow(amount);
                        carried.shrink(amount);
                        slot.setChanged();
                    }
                } else if (carried.getCount() <= slot.getMaxStackSize(carried)) {
                    ItemStack old = inSlot;
                    slot.set(carried);
                    carried = old;
                }
            }
        }
        if (carried.isEmpty()) {
            carried = ItemStack.EMPTY;
        }
    }

    public void slotsChanged(Container container) {
    }

    // As the host's: a stack still carried goes back to the player's inventory (or is dropped when it is full).
    public void removed(Player player) {
        if (!carried.isEmpty() && !player.level().isClientSide() && !player.getInventory().add(carried)) {
            player.drop(carried, false);
        }
        carried = ItemStack.EMPTY;
    }

    protected boolean moveItemStackTo(ItemStack stack, int start, int end, boolean reverse) {
        boolean moved = false;
        for (int pass = 0; pass < 2 && !stack.isEmpty(); pass++) {
            for (int n = 0; n < end - start && !stack.isEmpty(); n++) {
                Slot slot = slots.get(reverse ? end - 1 - n : start + n);
                ItemStack inSlot = slot.getItem();
                int limit = slot.getMaxStackSize(stack);
                // As the host's merge: the sum is set on the slot's stack after the moved stack is emptied or shrunk.
                if (pass == 0 && !inSlot.isEmpty() && ItemStack.isSameItemSameComponents(stack, inSlot)) {
                    int total = inSlot.getCount() + stack.getCount();
                    if (total <= limit) {
                        stack.setCount(0);
                        inSlot.setCount(total);
                        slot.setChanged();
                        moved = true;
                    } else if (inSlot.getCount() < limit) {
                        stack.shrink(limit - inSlot.getCount());
                        inSlot.setCount(limit);
                        slot.setChanged();
                        moved = true;
                    }
                } else if (pass == 1 && inSlot.isEmpty() && slot.mayPlace(stack)) {
                    slot.set(stack.split(Math.min(stack.getCount(), limit)));
                    moved = true;
                    break;
                }
            }
        }
        return moved;
    }
}
