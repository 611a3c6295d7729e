/*
 * Handles cosmetic armor packets on both sides. On the server, the open, hide-primary,
 * cosmetic-skin and slot-change requests each defer their work with enqueueWork, accept only a
 * ServerPlayer sender (open needs nothing more), and for the setters and slot change also require
 * a slot in 0..3. They then act on the data CosArmorManager keeps for that player. Slot changes
 * swap real items: the new item is paid for from the player's cursor or inventory, and the old one
 * is given back. The send methods push slot and visibility sync payloads to a chosen player, and
 * the matching client handlers write them into CosArmorClientCache.
 */
package br.com.torsania.truperpg.cosarmor.network;

import br.com.torsania.truperpg.cosarmor.CosArmorBootstrap;
import br.com.torsania.truperpg.cosarmor.CosArmorData;
import br.com.torsania.truperpg.cosarmor.CosArmorManager;
import br.com.torsania.truperpg.network.TrupePayloads;

import java.util.UUID;

import net.minecraft.network.protocol.common.ClientboundCustomPayloadPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

public final class CosArmorNetworking {
    private CosArmorNetworking() {
    }

    public static MinecraftServer server() {
        return ServerLifecycleHooks.getCurrentServer();
    }

    public static void handleOpenRequest(TrupePayloads.CosArmorOpenRequestPayload payload, IPayloadContext context) {
        // enqueueWork runs the lambda on the main game thread instead of the network thread, so
        // player and container state is changed there.
        context.enqueueWork(() -> {
            Player player = context.player();
            if (player instanceof ServerPlayer serverPlayer) {
                CosArmorBootstrap.open(serverPlayer);
            }
        });
    }

    public static void handleSetHidePrimary(TrupePayloads.CosArmorSetHidePrimaryPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            Player player = context.player();
            // A context without a ServerPlayer, or a slot outside 0..3, drops the request with no
            // reply.
            if (!(player instanceof ServerPlayer serverPlayer)) return;
            if (payload.slot() < 0 || payload.slot() >= 4) return;
            CosArmorManager.get(serverPlayer.getUUID()).setHidePrimary(payload.slot(), payload.hidden());
        });
    }

    public static void handleSetCosmeticSkin(TrupePayloads.CosArmorSetCosmeticSkinPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            Player player = context.player();
            if (!(player instanceof ServerPlayer serverPlayer)) return;
            if (payload.slot() < 0 || payload.slot() >= 4) return;
            CosArmorManager.get(serverPlayer.getUUID()).setCosmeticSkin(payload.slot(), payload.skin());
        });
    }

    /**
     * The slot swap trades items. Example: the slot holds an iron helmet and the client sends a
     * diamond helmet held on the cursor. The cursor shrinks by one, the slot stores a copy of the
     * diamond helmet, and the iron helmet goes back into the inventory.
     */
    public static void handleSlotChange(TrupePayloads.CosArmorSlotChangePayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            Player player = context.player();
            if (!(player instanceof ServerPlayer serverPlayer)) return;
            if (payload.slot() < 0 || payload.slot() >= 4) return;
            CosArmorData data = CosArmorManager.get(serverPlayer.getUUID());
            ItemStack current = data.getItem(payload.slot());
            ItemStack next = payload.stack();
            // An identical stack means nothing changed, so no items are moved.
            if (ItemStack.matches(current, next)) return;
            // A new non-empty item must first be taken from the player. If that fails, the slot
            // and inventory are left as they were. An empty next stack skips this step and simply
            // clears the slot.
            if (!next.isEmpty() && !takeFromPlayer(serverPlayer, next)) return;
            data.setItem(payload.slot(), next.copy());
            // The old item is returned only after the slot has been overwritten, and
            // placeItemBackInInventory gets a copy of it.
            if (!current.isEmpty()) serverPlayer.getInventory().placeItemBackInInventory(current.copy());
            // Sends the changed cursor and inventory contents back to the client.
            serverPlayer.containerMenu.broadcastChanges();
        });
    }

    /**
     * Takes from the cursor first, then from the first inventory slot that holds the same item and
     * components and has at least the wanted count. Counts are never added across stacks, so two
     * slots of 1 do not cover a wanted count of 2. If it returns false, nothing has been shrunk.
     */
    private static boolean takeFromPlayer(ServerPlayer player, ItemStack wanted) {
        ItemStack carried = player.containerMenu.getCarried();
        if (ItemStack.isSameItemSameComponents(carried, wanted) && carried.getCount() >= wanted.getCount()) {
            carried.shrink(wanted.getCount());
            return true;
        }
        Inventory inv = player.getInventory();
        for (int i = 0; i < inv.getContainerSize(); i++) {
            ItemStack s = inv.getItem(i);
            if (ItemStack.isSameItemSameComponents(s, wanted) && s.getCount() >= wanted.getCount()) {
                s.shrink(wanted.getCount());
                inv.setChanged();
                return true;
            }
        }
        return false;
    }

    /**
     * owner is the player whose data this is; target is the player who receives it. The stack is
     * copied when the payload is built.
     */
    public static void sendSlotSync(ServerPlayer target, UUID owner, int slot, ItemStack stack) {
        target.connection.send(new ClientboundCustomPayloadPacket(
            new TrupePayloads.CosArmorSlotSyncPayload(owner, slot, stack.copy())
        ));
    }

    public static void sendVisibilitySync(ServerPlayer target, UUID owner, int slot, boolean hidePrimary, boolean cosmeticSkin) {
        target.connection.send(new ClientboundCustomPayloadPacket(
            new TrupePayloads.CosArmorVisibilitySyncPayload(owner, slot, hidePrimary, cosmeticSkin)
        ));
    }

    public static void handleSlotSync(TrupePayloads.CosArmorSlotSyncPayload payload, IPayloadContext context) {
        // This runs on the client, where applySlot checks the slot bound again.
        context.enqueueWork(() -> CosArmorClientCache.applySlot(payload.owner(), payload.slot(), payload.stack()));
    }

    public static void handleVisibilitySync(TrupePayloads.CosArmorVisibilitySyncPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> CosArmorClientCache.applyVisibility(
            payload.owner(), payload.slot(), payload.hidePrimary(), payload.cosmeticSkin()));
    }
}
