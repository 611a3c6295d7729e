// Stand-in for Minecraft's InventoryScreen (net.minecraft.client.gui.screens.inventory): the survival inventory of a player.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.InventoryMenu;

/**
 * The entity preview method draws nothing here, while Minecraft's renders the entity facing the
 * mouse.
 */
public class InventoryScreen extends AbstractContainerScreen<AbstractContainerMenu> {
    private final Player player;

    public InventoryScreen(Player player) {
        super(new InventoryMenu(player.getInventory(), true, player), player.getInventory(), Component.translatable("container.crafting"));
        this.player = player;
    }

    public static void extractEntityInInventoryFollowsMouse(GuiGraphicsExtractor graphics, int x0, int y0, int x1, int y1,
            int scale, float yOffset, float mouseX, float mouseY, LivingEntity entity) {
    }
}
