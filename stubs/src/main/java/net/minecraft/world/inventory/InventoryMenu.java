// Stand-in for Minecraft's InventoryMenu (net.minecraft.world.inventory): the player's own inventory as a menu, its armour,
// main, hotbar and offhand slots laid out as the inventory screen shows them (the 2x2 crafting grid left out).
package net.minecraft.world.inventory;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class InventoryMenu extends AbstractContainerMenu {
    private final Player owner;

    public InventoryMenu(Inventory inventory, boolean active, Player owner) {
        super(null, 0);
        this.owner = owner;
        for (int i = 0; i < 4; i++) {
            addSlot(new Slot(inventory, 39 - i, 8, 8 + i * 18));
        }
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                addSlot(new Slot(inventory, col + (row + 1) * 9, 8 + col * 18, 84 + row * 18));
            }
        }
        for (int col = 0; col < 9; col++) {
            addSlot(new Slot(inventory, col, 8 + col * 18, 142));
        }
        addSlot(new Slot(inventory, 40, 77, 62));
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        return ItemStack.EMPTY;
    }

    @Override
    public boolean stillValid(Player player) {
        return player == owner;
    }
}
