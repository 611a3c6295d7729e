/*
 * Builds the trade window for one participant: nine editable slots backed by the player's own
 * offer container, nine locked slots showing the partner's offer, then the main inventory and
 * hotbar. On the server, the containers and the ready and coin state come from the TradeSession
 * looked up by id. On a client, or when no session or participant matches, fresh empty nine-slot
 * containers are used and the state arrives through the synced data slots. Editing an offer clears
 * readiness and resyncs the session, and closing the menu cancels the trade unless it is already
 * completing.
 */
package br.com.torsania.truperpg.trade;

import java.util.UUID;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.common.extensions.IMenuTypeExtension;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public class TrupeTradeMenu extends AbstractContainerMenu {
    /**
     * Every constructor calls TYPE.get(), so MENUS has to be registered on the mod event bus
     * before any menu is built.
     */
    public static final DeferredRegister<MenuType<?>> MENUS =
        DeferredRegister.create(Registries.MENU, "truperpg");

    /**
     * TrupeTradeMenu::new resolves to the buffer-reading constructor here, so whoever opens the
     * menu must write the session UUID first in the extra data.
     */
    public static final DeferredHolder<MenuType<?>, MenuType<TrupeTradeMenu>> TYPE =
        MENUS.register("trade", () -> IMenuTypeExtension.create(TrupeTradeMenu::new));

    /**
     * Menu slot ranges, in the order the slots are added: 0-8 own offer, 9-17 partner mirror,
     * 18-44 main inventory, 45-53 hotbar.
     */
    private static final int OFFER_START = 0;
    private static final int MIRROR_START = 9;
    private static final int PLAYER_INV_START = 18;
    private static final int HOTBAR_START = 45;

    private final UUID sessionId;
    private final TradeSession session;
    private final Player player;
    private final SimpleContainer offerContainer;
    private final SimpleContainer mirrorContainer;
    /**
     * Client-side copy of the four synced values, filled through syncData.set as updates arrive.
     */
    private final int[] syncedSlots = new int[4];
    private final ContainerData syncData = new ContainerData() {
        @Override
        public int get(int index) {
            // Out-of-range indexes read as zero instead of throwing.
            if (index < 0 || index >= syncedSlots.length) return 0;
            ServerSide serverSide = serverSide();
            // No server state means this is the client view, so the last received values are
            // returned.
            if (serverSide == null) return syncedSlots[index];
            return switch (index) {
                case 0 -> serverSide.selfReady() ? 1 : 0;
                case 1 -> serverSide.partnerReady() ? 1 : 0;
                // Coins are sent as whole hundredths in an int. For example, 12.345 becomes
                // Math.round(1234.5) = 1235, which reads back as 12.35.
                case 2 -> (int) Math.round(serverSide.selfCoins() * 100.0);
                case 3 -> (int) Math.round(serverSide.partnerCoins() * 100.0);
                default -> 0;
            };
        }

        @Override
        public void set(int index, int value) {
            if (index >= 0 && index < syncedSlots.length) {
                syncedSlots[index] = value;
            }
        }

        @Override
        public int getCount() {
            return syncedSlots.length;
        }
    };

    /**
     * Uses a fresh random session id instead of one taken from open-menu data.
     */
    public TrupeTradeMenu(int containerId, Inventory playerInventory) {
        this(containerId, playerInventory, UUID.randomUUID(), playerInventory.player);
    }

    /**
     * Client construction path: reads the session UUID that the opener wrote into the extra data.
     */
    public TrupeTradeMenu(int containerId, Inventory playerInventory, RegistryFriendlyByteBuf extra) {
        this(containerId, playerInventory, extra.readUUID(), playerInventory.player);
    }

    public TrupeTradeMenu(int containerId, Inventory playerInventory, UUID sessionId, Player player) {
        super(TYPE.get(), containerId);
        this.sessionId = sessionId;
        this.player = player;
        // May be null, and every method that reaches the session checks for that first.
        this.session = TradeSessionManager.get(sessionId);

        // Only a ServerPlayer who belongs to the session gets the session's own offer and mirror
        // containers.
        if (session != null && player instanceof ServerPlayer serverPlayer && session.isParticipant(serverPlayer)) {
            this.offerContainer = session.offerOf(serverPlayer);
            this.mirrorContainer = session.mirrorOf(serverPlayer);
        } else {
            this.offerContainer = new SimpleContainer(9);
            this.mirrorContainer = new SimpleContainer(9);
        }

        // Offer grid index is col + row * 3. For example, row 1, col 2 maps to container slot 5,
        // which is also menu slot 5.
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 3; col++) {
                int index = col + row * 3;
                addSlot(new TradeOfferSlot(offerContainer, index, TradeLayout.offerX(col), TradeLayout.offerY(row)));
            }
        }

        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 3; col++) {
                int index = col + row * 3;
                addSlot(new TradeMirrorSlot(mirrorContainer, index, TradeLayout.partnerX(col), TradeLayout.partnerY(row)));
            }
        }

        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                // Main inventory rows use player inventory slots 9-35 (col + row * 9 + 9). The
                // hotbar below uses slots 0-8 at a fixed y of 142.
                addSlot(new Slot(playerInventory, col + row * 9 + 9,
                    TradeLayout.playerInvX(col), TradeLayout.playerInvY(row)));
            }
        }
        for (int col = 0; col < 9; col++) {
            addSlot(new Slot(playerInventory, col, TradeLayout.hotbarX(col), 142));
        }

        // Registering the data lets the server push both ready flags and both coin totals to this
        // player's client when they change.
        addDataSlots(syncData);
    }

    public TradeSession session() {
        return session;
    }

    public UUID sessionId() {
        return sessionId;
    }

    /**
     * Reads go through syncData, so the same call gives live session state on the server and
     * received values on the client.
     */
    public boolean selfReady() {
        return syncData.get(0) == 1;
    }

    public boolean partnerReady() {
        return syncData.get(1) == 1;
    }

    public double selfCoins() {
        return syncData.get(2) / 100.0;
    }

    public double partnerCoins() {
        return syncData.get(3) / 100.0;
    }

    public String partnerName() {
        // Returns an empty string on the client, since only a ServerPlayer can resolve the other
        // participant.
        if (session == null || !(player instanceof ServerPlayer serverPlayer)) return "";
        return session.other(serverPlayer).getGameProfile().name();
    }

    private ServerSide serverSide() {
        // Rebuilt on every syncData.get call. Null marks the client or a menu without a session.
        if (session == null || !(player instanceof ServerPlayer serverPlayer)) return null;
        return new ServerSide(
            session.isReady(serverPlayer),
            session.isReady(session.other(serverPlayer)),
            session.coinsOf(serverPlayer),
            session.coinsOf(session.other(serverPlayer)));
    }

    private record ServerSide(boolean selfReady, boolean partnerReady, double selfCoins, double partnerCoins) {
    }

    /**
     * Shift-click moves offer items back into the inventory and hotbar, filled from the end, and
     * inventory items into the offer slots; mirror slots never move. Returning the copy makes the
     * caller try again, while EMPTY stops it.
     */
    @Override
    public ItemStack quickMoveStack(Player menuPlayer, int index) {
        ItemStack result = ItemStack.EMPTY;
        Slot slot = this.slots.get(index);
        if (slot == null || !slot.hasItem()) return ItemStack.EMPTY;

        ItemStack stack = slot.getItem();
        result = stack.copy();

        if (index < MIRROR_START) {
            // HOTBAR_START + 9 is the exclusive end, so the target covers menu slots 18-53.
            if (!this.moveItemStackTo(stack, PLAYER_INV_START, HOTBAR_START + 9, true)) {
                return ItemStack.EMPTY;
            }
        } else if (index < PLAYER_INV_START) {
            return ItemStack.EMPTY;
        } else {
            if (!this.moveItemStackTo(stack, OFFER_START, MIRROR_START, false)) {
                return ItemStack.EMPTY;
            }
        }

        // On an offer slot, both set and setChanged fire onOfferChanged through TradeOfferSlot.
        if (stack.isEmpty()) {
            slot.set(ItemStack.EMPTY);
        } else {
            slot.setChanged();
        }

        return result;
    }

    @Override
    public boolean stillValid(Player menuPlayer) {
        // Without a session there is nothing to guard, so the menu stays open. Non-server players
        // also get true here.
        if (session == null) return true;
        if (menuPlayer instanceof ServerPlayer serverPlayer) {
            if (!session.isParticipant(serverPlayer)) return false;
            // A participant's menu also closes once participantsNear reports that the pair is no
            // longer close enough.
            return session.participantsNear();
        }
        return true;
    }

    @Override
    public void removed(Player menuPlayer) {
        super.removed(menuPlayer);
        // Skipped while the session is completing, so closing menus during the normal finish does
        // not become a cancel.
        if (session == null || session.isCompleting() || !(menuPlayer instanceof ServerPlayer serverPlayer)) return;
        // Cancels only while the manager still holds this session, so a close after the session
        // has ended does not cancel again.
        if (TradeSessionManager.get(session.id()) != null) {
            TradeService.cancelSession(session, "Trade cancelado.");
        }
    }

    /**
     * Any change to the own offer clears readiness and resyncs, so a ready flag never outlives an
     * offer edit.
     */
    private void onOfferChanged() {
        if (session == null || !(player instanceof ServerPlayer serverPlayer)) return;
        session.resetReady();
        TradeService.syncSession(session);
    }

    /**
     * Inner class so that both setChanged and set on an offer slot reach this menu's
     * onOfferChanged.
     */
    private final class TradeOfferSlot extends Slot {
        private TradeOfferSlot(SimpleContainer container, int slot, int x, int y) {
            super(container, slot, x, y);
        }

        @Override
        public void setChanged() {
            super.setChanged();
            TrupeTradeMenu.this.onOfferChanged();
        }

        @Override
        public void set(ItemStack stack) {
            super.set(stack);
            TrupeTradeMenu.this.onOfferChanged();
        }
    }

    /**
     * Shows the partner's offer read-only: the player can neither place items in these slots nor
     * take items out.
     */
    private static final class TradeMirrorSlot extends Slot {
        private TradeMirrorSlot(SimpleContainer container, int slot, int x, int y) {
            super(container, slot, x, y);
        }

        @Override
        public boolean mayPlace(ItemStack stack) {
            return false;
        }

        @Override
        public boolean mayPickup(Player menuPlayer) {
            return false;
        }
    }
}
