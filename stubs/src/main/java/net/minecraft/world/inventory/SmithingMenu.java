// Stand-in for Minecraft's SmithingMenu (net.minecraft.world.inventory): the menu of the smithing table; the mod only reads its slots.
package net.minecraft.world.inventory;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class SmithingMenu extends AbstractContainerMenu {
    public SmithingMenu(MenuType<?> menuType, int containerId) {
        super(menuType, containerId);
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        return ItemStack.EMPTY;
    }

    @Override
    public boolean stillValid(Player player) {
        return true;
    }
}
