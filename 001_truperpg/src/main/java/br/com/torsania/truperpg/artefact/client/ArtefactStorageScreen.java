package br.com.torsania.truperpg.artefact.client;

import br.com.torsania.truperpg.TrupeRpg;
import br.com.torsania.truperpg.artefact.ArtefactSlots;
import br.com.torsania.truperpg.artefact.ArtefactStorageMenu;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.Inventory;

/**
 * Screen of the artefact storage of one trupesuit piece: the 27-slot grid and the player
 * inventory, laid out from ArtefactSlots.
 */
public class ArtefactStorageScreen extends AbstractContainerScreen<ArtefactStorageMenu> {
    private static final Identifier TEXTURE = TrupeRpg.id("textures/gui/artefactinventory.png");

    public ArtefactStorageScreen(ArtefactStorageMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title, ArtefactSlots.GUI_WIDTH, ArtefactSlots.GUI_HEIGHT);
        // The inventory label sits just above the first player inventory row: 84 - 10 = 74.
        this.inventoryLabelY = ArtefactSlots.PLAYER_INV_TOP - 10;
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        // Only the top-left imageWidth x imageHeight region of the 256x256 sheet is drawn.
        graphics.blit(RenderPipelines.GUI_TEXTURED, TEXTURE, this.leftPos, this.topPos,
                0f, 0f, this.imageWidth, this.imageHeight, 256, 256);
    }
}
