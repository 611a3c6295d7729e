/*
 * Adds cosmetic armor buttons to inventory screens once they finish initializing. Each screen gets
 * a switch button that moves between the vanilla inventory and the cosmetic armor screen, and a
 * toggle that flips the client-wide disable flag in CosArmorClientCache. The survival and cosmetic
 * screens place these at fixed offsets from the container origin. The creative screen uses its own
 * offsets. A per-frame pass shows the creative buttons only while its inventory tab is open,
 * repositions them and resyncs the toggle icon with the flag.
 */
package br.com.torsania.truperpg.cosarmor.client;

import br.com.torsania.truperpg.cosarmor.network.CosArmorClientCache;

import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.screens.inventory.CreativeModeInventoryScreen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ScreenEvent;

@OnlyIn(Dist.CLIENT)
@EventBusSubscriber(value = Dist.CLIENT, modid = "truperpg")
public final class CosArmorGuiHandler {
  private CosArmorGuiHandler() {}

  @SubscribeEvent
  public static void onScreenInit(ScreenEvent.Init.Post event) {
    if (event.getScreen() instanceof InventoryScreen screen) {
      addSurvivalButtons(
          event,
          screen.getLeftPos(),
          screen.getTopPos(),
          false,
          CosArmorSwitchButton::openCosArmorFromInventory);
      return;
    }

    // On the cosmetic screen the switch returns locally by opening a fresh InventoryScreen, with
    // no server request.
    if (event.getScreen() instanceof CosArmorScreen screen) {
      addSurvivalButtons(
          event,
          screen.getLeftPos(),
          screen.getTopPos(),
          true,
          () -> screen.getMinecraft().setScreen(new InventoryScreen(screen.getMinecraft().player)));
    } else if (event.getScreen() instanceof CreativeModeInventoryScreen screen) {
      addCreativeButtons(event, screen);
    }
  }

  @SubscribeEvent
  public static void onCreativeRenderPre(ScreenEvent.Render.Pre event) {
    // Runs before every frame: the buttons are visible only while the creative inventory tab is
    // open, and their positions are recomputed from the current leftPos and topPos each time.
    if (event.getScreen() instanceof CreativeModeInventoryScreen screen) {
      boolean visible = screen.isInventoryOpen();
      int leftPos = screen.getLeftPos();
      int topPos = screen.getTopPos();

      for (Renderable renderable : screen.renderables) {
        if (renderable instanceof CosArmorSwitchButton btn) {
          btn.visible = visible;
          if (visible) {
            btn.setX(leftPos + CosArmorScreen.CREATIVE_SWITCH_X);
            btn.setY(topPos + CosArmorScreen.CREATIVE_SWITCH_Y);
          }
        } else if (renderable instanceof CosArmorToggleButton btn) {
          btn.visible = visible;
          if (visible) {
            btn.setX(leftPos + CosArmorScreen.CREATIVE_CLIENT_DISABLE_X);
            btn.setY(topPos + CosArmorScreen.CREATIVE_CLIENT_DISABLE_Y);
            // Resyncs the icon with the shared flag, which the survival inventory's toggle can
            // also change.
            btn.setState(CosArmorClientCache.clientDisabled ? 1 : 0);
          }
        }
      }
    }
  }

  /**
   * Both buttons sit at the container origin plus fixed offsets. For example, with leftPos 100 and
   * topPos 40 the switch lands at (127, 107) and the toggle at (150, 104). cosmeticMode only picks
   * the switch's icon and label.
   */
  private static void addSurvivalButtons(
      ScreenEvent.Init.Post event,
      int leftPos,
      int topPos,
      boolean cosmeticMode,
      Runnable switchAction) {
    event.addListener(
        new CosArmorSwitchButton(
            leftPos + CosArmorScreen.SWITCH_X,
            topPos + CosArmorScreen.SWITCH_Y,
            cosmeticMode,
            switchAction));
    // The toggle flips its own state in onPress and this runnable flips the shared flag, so the
    // two stay in step as long as they start equal.
    event.addListener(
        new CosArmorToggleButton(
            leftPos + CosArmorScreen.CLIENT_DISABLE_X,
            topPos + CosArmorScreen.CLIENT_DISABLE_Y,
            CosArmorClientCache.clientDisabled ? 1 : 0,
            () -> CosArmorClientCache.clientDisabled = !CosArmorClientCache.clientDisabled));
  }

  private static void addCreativeButtons(
      ScreenEvent.Init.Post event, CreativeModeInventoryScreen screen) {
    int leftPos = screen.getLeftPos();
    int topPos = screen.getTopPos();
    event.addListener(
        new CosArmorSwitchButton(
            leftPos + CosArmorScreen.CREATIVE_SWITCH_X,
            topPos + CosArmorScreen.CREATIVE_SWITCH_Y,
            false,
            () -> {
              // Presses count only while the inventory tab is the one shown; otherwise the click
              // does nothing.
              if (screen.isInventoryOpen()) {
                CosArmorSwitchButton.openCosArmorFromInventory();
              }
            }));
    event.addListener(
        new CosArmorToggleButton(
            leftPos + CosArmorScreen.CREATIVE_CLIENT_DISABLE_X,
            topPos + CosArmorScreen.CREATIVE_CLIENT_DISABLE_Y,
            CosArmorClientCache.clientDisabled ? 1 : 0,
            () -> CosArmorClientCache.clientDisabled = !CosArmorClientCache.clientDisabled));
  }
}
