/*
 * Registers nine warp token items under the "truperpg" namespace, lists them in the warps creative
 * tab, and opens the warps menu for a server player. The static token fields are created when the
 * class loads, but the items only exist after init has attached the item register to the mod event
 * bus. init also attaches the menu register from WarpsMenu and the creative tab listener, so it
 * must run during mod construction. open gives the shared MENU_PROVIDER to the player, and each
 * opening builds a fresh WarpsMenu for the container id the game assigns.
 */
package br.com.torsania.truperpg.warps;

import br.com.torsania.truperpg.content.TrupeCreativeTabBootstrap;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.Item;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

/** Warps: tokens + GUI. */
public final class WarpsBootstrap {

    /**
     * Items are only created when this register is attached to the mod bus in init, so a
     * DeferredItem below cannot be resolved before then.
     */
    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems("truperpg");

    /**
     * Each token goes through registerToken, so every warp is a WarpTokenItem that stacks to 1.
     */
    public static final DeferredItem<Item> WARP_SPAWN = registerToken("warp_spawn");
    public static final DeferredItem<Item> WARP_BANCO = registerToken("warp_banco");
    public static final DeferredItem<Item> WARP_CLANS = registerToken("warp_clans");
    public static final DeferredItem<Item> WARP_DUELO = registerToken("warp_duelo");
    public static final DeferredItem<Item> WARP_ENCANTAMENTOS = registerToken("warp_encantamentos");
    public static final DeferredItem<Item> WARP_HARDCORE = registerToken("warp_hardcore");
    public static final DeferredItem<Item> WARP_HELP = registerToken("warp_help");
    public static final DeferredItem<Item> WARP_LOJA = registerToken("warp_loja");
    public static final DeferredItem<Item> WARP_PETS = registerToken("warp_pets");

    /**
     * One stateless provider serves every player; the title comes from a translation key, so
     * clients show it in their own language.
     */
    public static final MenuProvider MENU_PROVIDER = new MenuProvider() {
        @Override
        public Component getDisplayName() {
            return Component.translatable("truperpg.warps.title");
        }

        @Override
        public AbstractContainerMenu createMenu(int containerId, Inventory inventory, Player player) {
            return new WarpsMenu(containerId, inventory);
        }
    };

    private WarpsBootstrap() {}

    public static void init(IEventBus modEventBus) {
        ITEMS.register(modEventBus);
        WarpsMenu.MENUS.register(modEventBus);
        modEventBus.addListener(WarpsBootstrap::addCreativeEntries);
    }

    /**
     * The event fires once per creative tab, and the key check keeps the tokens out of every tab
     * but the warps tab.
     */
    private static void addCreativeEntries(BuildCreativeModeTabContentsEvent event) {
        if (!event.getTabKey().equals(TrupeCreativeTabBootstrap.TRUPE_WARPS_TAB)) {
            return;
        }
        // The order of these calls is the order shown in the tab, so banco comes first and spawn
        // fifth, unlike the field order above.
        event.accept(WARP_BANCO);
        event.accept(WARP_CLANS);
        event.accept(WARP_DUELO);
        event.accept(WARP_ENCANTAMENTOS);
        event.accept(WARP_SPAWN);
        event.accept(WARP_HARDCORE);
        event.accept(WARP_HELP);
        event.accept(WARP_LOJA);
        event.accept(WARP_PETS);
    }

    public static void open(ServerPlayer player) {
        player.openMenu(MENU_PROVIDER);
    }

    /**
     * Every token shares the same factory and properties, and only the registry id differs.
     */
    private static DeferredItem<Item> registerToken(String id) {
        return ITEMS.registerItem(id, WarpTokenItem::new, props -> props.stacksTo(1));
    }
}
