package br.com.torsania.truperpg.cosarmor;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.neoforged.bus.api.IEventBus;

/**
 * Wiring do sistema de armadura cosmética: registra o {@code MenuType} e oferece
 * um {@link MenuProvider} reutilizável.
 */
public final class CosArmorBootstrap {

  /**
   * Static holder only, so it is never instantiated.
   */
  private CosArmorBootstrap() {
  }

  /** Provider do menu de armadura cosmética. */
  public static final MenuProvider MENU_PROVIDER = new MenuProvider() {
    @Override public Component getDisplayName() {
      return Component.translatable("truperpg.cosarmor.title");
    }

    @Override public AbstractContainerMenu createMenu(final int containerId,
                                                      final Inventory playerInventory,
                                                      final Player player) {
      return new CosArmorMenu(containerId, playerInventory, CosArmorManager.get(player.getUUID()), player);
    }
  };

  /** Registra o {@code MenuType} da armadura cosmética no event bus do mod. */
  public static void init(final IEventBus modEventBus) {
    // Must run on the mod event bus before any menu is built, because the CosArmorMenu constructor
    // calls TYPE.get().
    CosArmorMenu.MENUS.register(modEventBus);
  }

  /** Abre o menu de armadura cosmética para um jogador do servidor. */
  public static void open(final ServerPlayer player) {
    // Server side only. The client builds its copy through the MenuType factory constructor, which
    // reads CosArmorClientCache instead.
    player.openMenu(MENU_PROVIDER);
  }
}
