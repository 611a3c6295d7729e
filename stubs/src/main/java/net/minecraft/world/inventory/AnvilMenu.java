// Stand-in for Minecraft's AnvilMenu (net.minecraft.world.inventory): the menu of the anvil; the mod only reads its slots.
package net.minecraft.world.inventory;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class AnvilMenu extends AbstractContainerMenu {
    public AnvilMenu(MenuType<?> menuType, int containerId) {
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
