/*
 * Client screen for the warps menu: it draws a fixed 176 by 222 background texture with the two
 * labels, and turns a left click on a warp slot into a teleport request. The click never moves
 * items; the server receives only the slot index and resolves the destination.
 */
package br.com.torsania.truperpg.warps.client;

import br.com.torsania.truperpg.TrupeRpg;
import br.com.torsania.truperpg.network.TrupePayloads;
import br.com.torsania.truperpg.warps.WarpsContainer;
import br.com.torsania.truperpg.warps.WarpsMenu;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.Inventory;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;

/**
 * Tela do menu de Warps.
 *
 * <p>Clique esquerdo num slot de warp envia o pedido de teleporte ao servidor.
 */
public class WarpsScreen extends AbstractContainerScreen<WarpsMenu> {

    public static final Identifier TEXTURE = TrupeRpg.id("textures/gui/warpsinventory.png");

    public WarpsScreen(WarpsMenu menu, Inventory inventory, Component title) {
        // 176 by 222 is the image size, and it must match the drawn region of the texture below.
        super(menu, inventory, title, 176, 222);
        // label do inventario do jogador abaixo da grade de warps.
        this.inventoryLabelY = 128;
    }

    @Override
    protected void extractLabels(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        // 0x404040 is the dark grey used for both labels, drawn without shadow.
        graphics.text(this.font, this.title, this.titleLabelX, this.titleLabelY, 0x404040, false);
        graphics.text(this.font, this.playerInventoryTitle, this.inventoryLabelX, this.inventoryLabelY, 0x404040, false);
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        // Copies the top-left 176 by 222 region of a texture sheet that is handled as 256 by 256
        // pixels.
        graphics.blit(RenderPipelines.GUI_TEXTURED, TEXTURE, this.leftPos, this.topPos,
                0f, 0f, this.imageWidth, this.imageHeight, 256, 256);
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // A left click on a slot whose index is below WarpsContainer.SIZE (0 to 26) is consumed
        // here, and returning true skips the default pickup logic. Any other button or slot, such
        // as the player inventory, falls through to the vanilla handler.
        if (event.button() == 0 && this.hoveredSlot != null && this.hoveredSlot.index < WarpsContainer.SIZE) {
            ClientPacketDistributor.sendToServer(new TrupePayloads.WarpTeleportPayload(this.hoveredSlot.index));
            return true;
        }
        return super.mouseClicked(event, doubleClick);
    }
}
