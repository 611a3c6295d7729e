/*
 * Adds four artefact piece toggle buttons to the survival and creative inventory screens when the
 * player wears at least one suit piece. Screen init adds the set once. Each render-pre pass then
 * updates visibility, clickability and position, because the creative tab, the screen position and
 * the player's equipment can change while the screen is open. A click sends that button's piece
 * index to the server in an ArtefactSelectPiecePayload.
 */
package br.com.torsania.truperpg.artefact.client;

import br.com.torsania.truperpg.artefact.TrupeSuitArtefacts;
import br.com.torsania.truperpg.network.TrupePayloads;

import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.CreativeModeInventoryScreen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.world.entity.player.Player;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;

@OnlyIn(Dist.CLIENT)
@EventBusSubscriber(modid = "truperpg", value = Dist.CLIENT)
public final class ArtefactGuiHandler {
    private ArtefactGuiHandler() {
    }

    @SubscribeEvent
    public static void onScreenInit(ScreenEvent.Init.Post event) {
        Screen screen = event.getScreen();
        Player player = screen.getMinecraft().player;
        if (!shouldShow(player)) {
            return;
        }

        if (screen instanceof InventoryScreen inventoryScreen) {
            addPieceButtons(event, inventoryScreen, inventoryScreen.getLeftPos(), inventoryScreen.getTopPos(), player, false, true);
        } else if (screen instanceof CreativeModeInventoryScreen creativeScreen) {
            // In creative the buttons start visible only when the inventory tab is open.
            addPieceButtons(event, creativeScreen, creativeScreen.getLeftPos(), creativeScreen.getTopPos(), player, true, creativeScreen.isInventoryOpen());
        }
    }

    @SubscribeEvent
    public static void onScreenRenderPre(ScreenEvent.Render.Pre event) {
        Screen screen = event.getScreen();
        Player player = screen.getMinecraft().player;
        if (player == null) {
            return;
        }

        int left;
        int top;
        boolean creative;
        boolean show;
        if (screen instanceof InventoryScreen inventoryScreen) {
            creative = false;
            show = true;
            left = inventoryScreen.getLeftPos();
            top = inventoryScreen.getTopPos();
        } else if (screen instanceof CreativeModeInventoryScreen creativeScreen) {
            creative = true;
            show = creativeScreen.isInventoryOpen();
            left = creativeScreen.getLeftPos();
            top = creativeScreen.getTopPos();
        } else {
            return;
        }

        // Buttons are shown only while the screen allows it and a suit piece is still worn, so
        // they hide once the last piece comes off.
        syncPieceButtons(screen, left, top, player, creative, show && shouldShow(player));
    }

    private static void syncPieceButtons(Screen screen, int left, int top, Player player, boolean creative, boolean show) {
        for (GuiEventListener widget : screen.children()) {
            if (widget instanceof ArtefactPieceButton pieceButton) {
                pieceButton.visible = show;
                // Buttons store their row, so piece = 3 - row recovers the armor index;
                // clickability is re-read each frame from that equipment slot.
                pieceButton.active = show && isPieceClickable(player, 3 - pieceButton.armorRow());
                // Hidden buttons are not moved and keep their last position.
                if (show) {
                    int piece = 3 - pieceButton.armorRow();
                    pieceButton.setX(left + ArtefactClientLayout.pieceToggleX(piece, creative));
                    pieceButton.setY(top + ArtefactClientLayout.pieceToggleY(piece, creative));
                }
            }
        }
    }

    private static void addPieceButtons(
            ScreenEvent.Init.Post event,
            Screen screen,
            int left,
            int top,
            Player player,
            boolean creative,
            boolean visible
    ) {
        // Guards against adding a second set when init fires again on a screen that still holds
        // the buttons.
        if (hasPieceButtons(screen)) {
            return;
        }

        // Row 0 carries piece 3, and row 3 carries piece 0.
        for (int row = 0; row < 4; row++) {
            int piece = 3 - row;
            ArtefactPieceButton pieceButton = new ArtefactPieceButton(
                    left + ArtefactClientLayout.pieceToggleX(piece, creative),
                    top + ArtefactClientLayout.pieceToggleY(piece, creative),
                    row,
                    false,
                    isPieceClickable(player, piece),
                    () -> ClientPacketDistributor.sendToServer(new TrupePayloads.ArtefactSelectPiecePayload(piece))
            );
            pieceButton.visible = visible;
            registerRenderableWidget(event, pieceButton);
        }
    }

    private static boolean hasPieceButtons(Screen screen) {
        for (GuiEventListener widget : screen.children()) {
            if (widget instanceof ArtefactPieceButton) {
                return true;
            }
        }
        return false;
    }

    private static void registerRenderableWidget(ScreenEvent.Init.Post event, ArtefactPieceButton button) {
        event.addListener(button);
    }

    private static boolean isPieceClickable(Player player, int piece) {
        return TrupeSuitArtefacts.isTrupesuit(player.getItemBySlot(ArtefactClientLayout.armorSlot(piece)));
    }

    private static boolean shouldShow(Player player) {
        // A null player, which the init handler can see, counts as not showing.
        return player != null && TrupeSuitArtefacts.hasTrupesuitEquipped(player);
    }
}
