/*
 * Container screen for CosArmorMenu. It draws the background texture and a mouse-following player
 * model with the display stacks swapped in. It adds two groups of four toggles: a column beside
 * the primary armor slots that sets hide-primary, and a row above the cosmetic slots that sets
 * cosmetic-skin. Each toggle updates the menu's CosArmorData locally and sends the new value to
 * the server. The public layout constants are shared with the button classes and
 * CosArmorGuiHandler, which add them to leftPos and topPos.
 */
package br.com.torsania.truperpg.cosarmor.client;

import br.com.torsania.truperpg.TrupeRpg;
import br.com.torsania.truperpg.cosarmor.CosArmorData;
import br.com.torsania.truperpg.cosarmor.CosArmorMenu;
import br.com.torsania.truperpg.network.TrupePayloads;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.Inventory;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;

public class CosArmorScreen extends AbstractContainerScreen<CosArmorMenu> {
  public static final Identifier TEXTURE = TrupeRpg.id("textures/gui/cosarmorinventory.png");

  public static final int SLOT_SIZE = 18;
  public static final int PRIMARY_SLOT_X = 8;
  public static final int PRIMARY_SLOT_Y = 8;
  public static final int COSMETIC_SLOT_X = 98;
  public static final int COSMETIC_SLOT_Y = 62;

  public static final int TOGGLE_ICON_TEXTURE_SIZE = 16;
  public static final int TOGGLE_ICON_SIZE = 5;

  public static final int SWITCH_ICON_TEXTURE_SIZE = 16;
  public static final int SWITCH_ICON_SIZE = 8;
  public static final int SWITCH_X = 27;
  public static final int SWITCH_Y = 67;
  public static final int CLIENT_DISABLE_X = 50;
  public static final int CLIENT_DISABLE_Y = 64;

  public static final int CREATIVE_SWITCH_X = 88;
  public static final int CREATIVE_SWITCH_Y = 41;
  public static final int CREATIVE_CLIENT_DISABLE_X = 79;
  public static final int CREATIVE_CLIENT_DISABLE_Y = 42;

  /**
   * Mouse position stored at the end of each extractRenderState call and passed to the player
   * model drawn in extractBackground.
   */
  public float oldMouseX;
  public float oldMouseY;

  public static int primaryToggleX() {
    // Puts the toggle just left of the primary slot column, one icon width in: 8 - 5 = 3.
    return PRIMARY_SLOT_X - TOGGLE_ICON_SIZE;
  }

  public static int primaryToggleY(int row) {
    // Row 0 gives 8 + 0 + 6 = 14; row 3 gives 8 + 54 + 6 = 68.
    return PRIMARY_SLOT_Y + row * SLOT_SIZE + 6;
  }

  public static int cosmeticToggleX(int col) {
    // Column 0 gives 97 and column 3 gives 97 + 54 = 151, one pixel left of each cosmetic slot.
    return COSMETIC_SLOT_X - 1 + col * SLOT_SIZE;
  }

  public static int cosmeticToggleY() {
    // 61, one pixel above the cosmetic slot row.
    return COSMETIC_SLOT_Y - 1;
  }

  public CosArmorScreen(CosArmorMenu menu, Inventory inventory, Component title) {
    // The 176x166 image size is also the region blitted from the texture in extractBackground.
    super(menu, inventory, title, 176, 166);
    this.titleLabelX = 97;
  }

  @Override
  protected void init() {
    super.init();
    CosArmorData cosArmor = menu.cosArmor();

    for (int row = 0; row < 4; row++) {
      // Rows run in reverse slot order: row 0 controls slot 3 and row 3 controls slot 0.
      final int slot = 3 - row;
      addRenderableWidget(
          new CosArmorToggleButton(
              this.leftPos + primaryToggleX(),
              this.topPos + primaryToggleY(row),
              cosArmor.isHidePrimary(slot) ? 1 : 0,
              () -> {
                // The button has already flipped its own icon; this updates the local data and
                // then tells the server, so both hold the same value.
                boolean next = !cosArmor.isHidePrimary(slot);
                cosArmor.setHidePrimary(slot, next);
                ClientPacketDistributor.sendToServer(
                    new TrupePayloads.CosArmorSetHidePrimaryPayload(slot, next));
              }));
    }

    for (int col = 0; col < 4; col++) {
      // Same reversal for columns: column 0 controls slot 3.
      final int slot = 3 - col;
      addRenderableWidget(
          new CosArmorToggleButton(
              this.leftPos + cosmeticToggleX(col),
              this.topPos + cosmeticToggleY(),
              cosArmor.isCosmeticSkin(slot) ? 1 : 0,
              () -> {
                boolean next = !cosArmor.isCosmeticSkin(slot);
                cosArmor.setCosmeticSkin(slot, next);
                ClientPacketDistributor.sendToServer(
                    new TrupePayloads.CosArmorSetCosmeticSkinPayload(slot, next));
              }));
    }
  }

  @Override
  protected void extractLabels(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
    // Overrides without calling super, so only the title is drawn, in dark grey without a shadow.
    graphics.text(this.font, this.title, this.titleLabelX, this.titleLabelY, 0x404040, false);
  }

  @Override
  public void extractRenderState(
      GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
    super.extractRenderState(graphics, mouseX, mouseY, partialTick);
    this.oldMouseX = mouseX;
    this.oldMouseY = mouseY;
  }

  @Override
  public void extractBackground(
      GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
    int x = this.leftPos;
    int y = this.topPos;
    // Copies the 176x166 region at the top-left of a 256x256 texture.
    graphics.blit(
        RenderPipelines.GUI_TEXTURED,
        TEXTURE,
        x,
        y,
        0.0F,
        0.0F,
        imageWidth,
        imageHeight,
        256,
        256);
    // The model is drawn inside runWithDisplayStacks, so it shows the cosmetic look. Its box runs
    // from (x+26, y+8) to (x+75, y+78) at scale 30.
    CosArmorRenderHandler.runWithDisplayStacks(
        menu.player(),
        menu.cosArmor(),
        () ->
            InventoryScreen.extractEntityInInventoryFollowsMouse(
                graphics,
                x + 26,
                y + 8,
                x + 75,
                y + 78,
                30,
                0.0625F,
                oldMouseX,
                oldMouseY,
                menu.player()));
  }
}
