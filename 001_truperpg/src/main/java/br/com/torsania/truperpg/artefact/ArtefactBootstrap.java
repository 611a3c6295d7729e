/*
 * Registers the artefact storage menu type on the mod event bus and opens that menu for one armor
 * piece of a player wearing the suit. Opening requires three things: the suit is equipped, the
 * piece index is valid, and the item at that piece's inventory slot is a suit. If any check fails,
 * it returns without effect. The chosen piece is written to the open-menu buffer, and the
 * server-side menu is built with that same piece.
 */
package br.com.torsania.truperpg.artefact;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.neoforged.bus.api.IEventBus;

/**
 * Registo e menu do gerenciador de artefatos no MOD_BUS.
 */
public final class ArtefactBootstrap {
    private ArtefactBootstrap() {
    }

    public static void init(IEventBus modEventBus) {
        ArtefactStorageMenu.MENUS.register(modEventBus);
    }

    public static void open(ServerPlayer player) {
        // Passes whatever firstEquippedPiece returns; openPiece rejects it if it is not a valid
        // piece.
        openPiece(player, TrupeSuitArtefacts.firstEquippedPiece(player));
    }

    public static void openPiece(ServerPlayer player, int piece) {
        if (!TrupeSuitArtefacts.hasTrupesuitEquipped(player)) {
            return;
        }
        if (!ArtefactSlots.isValidPiece(piece)) {
            return;
        }
        if (!TrupeSuitArtefacts.isTrupesuit(
                player.getInventory().getItem(ArtefactSlots.inventoryIndex(piece)))) {
            return;
        }
        // Captures the checked piece so that the title, the menu and the buffer all use the same
        // value.
        final int selectedPiece = piece;
        player.openMenu(new MenuProvider() {
            @Override
            public Component getDisplayName() {
                return ArtefactSlots.pieceTitle(selectedPiece);
            }

            @Override
            public AbstractContainerMenu createMenu(int containerId, Inventory inventory,
                    Player menuPlayer) {
                return new ArtefactStorageMenu(containerId, inventory, selectedPiece, menuPlayer);
            }
        }, buf -> buf.writeVarInt(selectedPiece));
    }
}
