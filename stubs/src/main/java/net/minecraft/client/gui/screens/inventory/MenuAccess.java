// Stand-in for Minecraft's MenuAccess (net.minecraft.client.gui.screens.inventory): a screen that shows a container menu.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.world.inventory.AbstractContainerMenu;

public interface MenuAccess<T extends AbstractContainerMenu> {
    T getMenu();
}
