// Stand-in for Minecraft's CreativeModeInventoryScreen (net.minecraft.client.gui.screens.inventory): the creative inventory with its tabs.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;

/**
 * The menu is null here, unlike Minecraft's item picker menu, and inventoryOpen stays false.
 */
public class CreativeModeInventoryScreen extends AbstractContainerScreen<AbstractContainerMenu> {
    private boolean inventoryOpen;

    public CreativeModeInventoryScreen(Player player) {
        super(null, player.getInventory(), Component.empty(), 195, 136);
    }

    public boolean isInventoryOpen() {
        return inventoryOpen;
    }
}
