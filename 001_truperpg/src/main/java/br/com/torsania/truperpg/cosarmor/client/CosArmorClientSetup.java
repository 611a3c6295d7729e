/*
 * Wires up the client side of the cosmetic armor feature. init registers the menu screen factory
 * and the key mapping on the mod event bus. The annotated static handlers run on the game bus: one
 * clears the cached cosmetic data on logout, and the other turns presses of the key into open
 * requests sent to the server.
 */
package br.com.torsania.truperpg.cosarmor.client;

import br.com.torsania.truperpg.client.TrupeKeyBindings;
import br.com.torsania.truperpg.cosarmor.CosArmorMenu;
import br.com.torsania.truperpg.cosarmor.network.CosArmorClientCache;
import br.com.torsania.truperpg.network.TrupePayloads;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;

@EventBusSubscriber(value = Dist.CLIENT, modid = "truperpg")
public final class CosArmorClientSetup {
  /**
   * The default key is InputConstants.UNKNOWN, so the key starts unbound and the player must
   * assign it; it is grouped under the mod's shared key category.
   */
  public static final KeyMapping OPEN_COS_ARMOR =
      new KeyMapping(
          "key.truperpg.cosarmor",
          InputConstants.Type.KEYSYM,
          InputConstants.UNKNOWN.getValue(),
          TrupeKeyBindings.TRUPE_MOD);

  private CosArmorClientSetup() {}

  /**
   * Must be given the mod event bus during client setup; without it neither the screen factory nor
   * the key mapping is registered.
   */
  public static void init(IEventBus modEventBus) {
    modEventBus.addListener(CosArmorClientSetup::registerScreens);
    modEventBus.addListener(CosArmorClientSetup::registerKeys);
  }

  private static void registerScreens(RegisterMenuScreensEvent event) {
    event.register(
        CosArmorMenu.TYPE.get(),
        (menu, playerInventory, title) -> new CosArmorScreen(menu, playerInventory, title));
  }

  private static void registerKeys(RegisterKeyMappingsEvent event) {
    event.register(OPEN_COS_ARMOR);
  }

  @SubscribeEvent
  public static void onClientLogout(ClientPlayerNetworkEvent.LoggingOut event) {
    // Clearing the cache on logout stops cosmetic data from one session from carrying into the
    // next.
    CosArmorClientCache.clear();
  }

  @SubscribeEvent
  public static void onClientTick(ClientTickEvent.Post event) {
    // consumeClick yields true once per queued press, so the loop drains every press since the
    // last tick and sends one request per press. Presses made while no player exists are consumed
    // and dropped.
    while (OPEN_COS_ARMOR.consumeClick()) {
      if (Minecraft.getInstance().player != null) {
        ClientPacketDistributor.sendToServer(TrupePayloads.CosArmorOpenRequestPayload.INSTANCE);
      }
    }
  }
}
