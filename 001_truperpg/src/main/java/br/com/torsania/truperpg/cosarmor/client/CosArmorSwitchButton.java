/*
 * A small icon button that runs whatever action it is given. cosmeticMode picks its icon and its
 * translated label: in cosmetic mode it shows the "normal" icon and label, otherwise the
 * "cosmetic" ones. openCosArmorFromInventory is the shared action that asks the server to open the
 * cosmetic armor screen.
 */
package br.com.torsania.truperpg.cosarmor.client;

import br.com.torsania.truperpg.TrupeRpg;
import br.com.torsania.truperpg.network.TrupePayloads;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractButton;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.input.InputWithModifiers;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;

public class CosArmorSwitchButton extends AbstractButton {
  public static final Identifier ICON_COSMETIC =
      TrupeRpg.id("textures/gui/cosarmor_button_cosmetic.png");
  public static final Identifier ICON_NORMAL =
      TrupeRpg.id("textures/gui/cosarmor_button_normal.png");

  private final boolean cosmeticMode;
  private final Runnable action;

  public CosArmorSwitchButton(int x, int y, boolean cosmeticMode, Runnable action) {
    // The hit box is 8x8, the same size as the drawn icon.
    super(
        x,
        y,
        CosArmorScreen.SWITCH_ICON_SIZE,
        CosArmorScreen.SWITCH_ICON_SIZE,
        Component.translatable(
            cosmeticMode
                ? "truperpg.cosarmor.button.normal"
                : "truperpg.cosarmor.button.cosmetic"));
    this.cosmeticMode = cosmeticMode;
    this.action = action;
  }

  @Override
  public void onPress(InputWithModifiers input) {
    this.action.run();
  }

  @Override
  protected void extractContents(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
    // The icon is inverted relative to the mode: cosmeticMode true draws ICON_NORMAL, matching the
    // inverted label key above.
    Identifier icon = this.cosmeticMode ? ICON_NORMAL : ICON_COSMETIC;
    // Scales the whole 16x16 texture down into the 8x8 box.
    graphics.blit(
        RenderPipelines.GUI_TEXTURED,
        icon,
        this.getX(),
        this.getY(),
        0.0F,
        0.0F,
        CosArmorScreen.SWITCH_ICON_SIZE,
        CosArmorScreen.SWITCH_ICON_SIZE,
        CosArmorScreen.SWITCH_ICON_TEXTURE_SIZE,
        CosArmorScreen.SWITCH_ICON_TEXTURE_SIZE,
        CosArmorScreen.SWITCH_ICON_TEXTURE_SIZE,
        CosArmorScreen.SWITCH_ICON_TEXTURE_SIZE);
  }

  @Override
  public void updateWidgetNarration(NarrationElementOutput narration) {
    // Narration reads the translated label set in the constructor.
    this.defaultButtonNarrationText(narration);
  }

  public static void openCosArmorFromInventory() {
    // Only sends the request; no screen is opened on the client here.
    ClientPacketDistributor.sendToServer(TrupePayloads.CosArmorOpenRequestPayload.INSTANCE);
  }
}
