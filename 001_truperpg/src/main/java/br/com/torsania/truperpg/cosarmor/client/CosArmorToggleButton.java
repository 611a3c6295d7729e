/*
 * Two-state icon button. It holds 0 or 1, flips the value on each press before running its
 * callback, and draws the on icon for 1 and the off icon for anything else. setState lets owners
 * resync it with a value kept elsewhere.
 */
package br.com.torsania.truperpg.cosarmor.client;

import br.com.torsania.truperpg.TrupeRpg;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractButton;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.input.InputWithModifiers;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

public class CosArmorToggleButton extends AbstractButton {
  public static final Identifier ICON_OFF = TrupeRpg.id("textures/gui/cosarmor_button_off.png");
  public static final Identifier ICON_ON = TrupeRpg.id("textures/gui/cosarmor_button_on.png");

  private int state;
  private final Runnable onToggle;

  public CosArmorToggleButton(int x, int y, int initialState, Runnable onToggle) {
    // 5x5 hit box with an empty label, so narration has no text to read.
    super(x, y, CosArmorScreen.TOGGLE_ICON_SIZE, CosArmorScreen.TOGGLE_ICON_SIZE, Component.empty());
    this.state = initialState;
    this.onToggle = onToggle;
  }

  public void setState(int state) {
    this.state = state;
  }

  public int getState() {
    return state;
  }

  @Override
  public void onPress(InputWithModifiers input) {
    // 1 - state maps 0 to 1 and 1 to 0; any other value, such as 2, becomes -1, which draws as
    // off.
    this.state = 1 - this.state;
    // The state flips before the callback runs; the callbacks in this feature read their own data
    // rather than getState.
    this.onToggle.run();
  }

  @Override
  protected void extractContents(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
    Identifier icon = (this.state == 1) ? ICON_ON : ICON_OFF;
    // Scales the whole 16x16 texture down into the 5x5 box.
    graphics.blit(
        RenderPipelines.GUI_TEXTURED,
        icon,
        this.getX(),
        this.getY(),
        0.0F,
        0.0F,
        CosArmorScreen.TOGGLE_ICON_SIZE,
        CosArmorScreen.TOGGLE_ICON_SIZE,
        CosArmorScreen.TOGGLE_ICON_TEXTURE_SIZE,
        CosArmorScreen.TOGGLE_ICON_TEXTURE_SIZE,
        CosArmorScreen.TOGGLE_ICON_TEXTURE_SIZE,
        CosArmorScreen.TOGGLE_ICON_TEXTURE_SIZE);
  }

  @Override
  public void updateWidgetNarration(NarrationElementOutput narration) {
    this.defaultButtonNarrationText(narration);
  }
}
