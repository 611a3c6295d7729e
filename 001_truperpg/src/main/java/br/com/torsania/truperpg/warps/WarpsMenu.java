package br.com.torsania.truperpg.warps;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.flag.FeatureFlags;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Menu de Warps: 27 slots de tokens (3×9) sobre o inventário do jogador.
 *
 * <p>Os tokens não podem ser pegos nem trocados; o clique é tratado pelo WarpsScreen, que envia o
 * slot ao servidor.
 */
public class WarpsMenu extends AbstractContainerMenu {

    public static final DeferredRegister<MenuType<?>> MENUS =
            DeferredRegister.create(Registries.MENU, "truperpg");

    public static final DeferredHolder<MenuType<?>, MenuType<WarpsMenu>> TYPE =
            MENUS.register("warps", () -> new MenuType<>(WarpsMenu::new, FeatureFlags.VANILLA_SET));

    private final WarpsContainer warps = new WarpsContainer();

    /**
     * On the server the grid is filled from the catalog; on the client it stays empty until the
     * menu contents are synced.
     */
    public WarpsMenu(int containerId, Inventory playerInventory) {
        super(TYPE.get(), containerId);
        if (!playerInventory.player.level().isClientSide()) {
            for (WarpDefinition warp : WarpService.get().catalog().warps()) {
                if (warp.slot() >= 0 && warp.slot() < WarpsContainer.SIZE) {
                    warps.setItem(warp.slot(), WarpCatalog.createIconStack(warp));
                }
            }
        }

        // Grade de warps (slots 0–26).
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                this.addSlot(new Slot(warps, col + row * 9, 8 + col * 18, 18 + row * 18) {
                    @Override
                    public boolean mayPlace(ItemStack stack) {
                        return false;
                    }

                    @Override
                    public boolean mayPickup(Player player) {
                        return false;
                    }
                });
            }
        }

        // Inventário do jogador (slots 27–53), abaixo do label em y=128.
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                this.addSlot(new Slot(playerInventory, col + row * 9 + 9, 8 + col * 18, 140 + row * 18));
            }
        }
        // Hotbar (slots 54–62).
        for (int col = 0; col < 9; col++) {
            this.addSlot(new Slot(playerInventory, col, 8 + col * 18, 198));
        }
    }

    /** Shift-click moves nothing. */
    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        return ItemStack.EMPTY;
    }

    @Override
    public boolean stillValid(Player player) {
        return true;
    }
}
