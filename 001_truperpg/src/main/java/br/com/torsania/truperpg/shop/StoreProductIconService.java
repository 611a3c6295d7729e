/*
 * Asks a client to render a store product icon and accepts an uploaded image only if it matches a
 * capture the server requested. requestIconCapture records a key built from the player UUID,
 * product id and refresh request id, then sends the capture payload. handleIconUpload removes that
 * key, so each request admits at most one upload. It then uploads the image on a virtual thread
 * and acknowledges the refresh request. Acknowledgement is skipped when the refresh id is 0, as it
 * is for captures started through the four-argument overload.
 */
package br.com.torsania.truperpg.shop;

import br.com.torsania.truperpg.TrupeConfig;
import br.com.torsania.truperpg.api.TrupeApiClient;
import br.com.torsania.truperpg.network.TrupePayloads;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;

import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class StoreProductIconService {

    /**
     * Outstanding capture keys. An entry is removed only when a matching upload arrives.
     */
    private static final Set<String> PENDING_CAPTURES = ConcurrentHashMap.newKeySet();

    private StoreProductIconService() {
    }

    /**
     * For example, player uuid U, product 42 and refresh request 7 give "U:42:7".
     */
    private static String captureKey(UUID playerId, int productId, int refreshRequestId) {
        return playerId + ":" + productId + ":" + refreshRequestId;
    }

    /**
     * Starts a capture tied to no refresh request (id 0), so no acknowledgement follows the
     * upload.
     */
    public static void requestIconCapture(ServerPlayer player, int productId, String minecraftItem, int amount) {
        requestIconCapture(player, productId, minecraftItem, amount, 0);
    }

    public static void requestIconCapture(
            ServerPlayer player,
            int productId,
            String minecraftItem,
            int amount,
            int refreshRequestId
    ) {
        if (player == null || minecraftItem == null || minecraftItem.isBlank()) {
            return;
        }
        // The key and the payload use the same clamped ids, so the client's echo matches. For
        // example, productId -5 becomes 0 in both. The amount is at least 1.
        PENDING_CAPTURES.add(captureKey(player.getUUID(), Math.max(0, productId), Math.max(0, refreshRequestId)));
        PacketDistributor.sendToPlayer(player, new TrupePayloads.CaptureStoreProductIconPayload(
                Math.max(0, productId),
                minecraftItem,
                Math.max(1, amount),
                Math.max(0, refreshRequestId)
        ));
    }

    public static void handleIconUpload(TrupePayloads.StoreProductIconUploadPayload msg, IPayloadContext ctx) {
        // enqueueWork runs the body on the main server thread, where the key check and token read
        // happen.
        ctx.enqueueWork(() -> {
            Player raw = ctx.player();
            if (!(raw instanceof ServerPlayer player)) {
                return;
            }
            String imageBase64 = msg.imageBase64();
            String itemId = msg.itemId();
            int productId = msg.productId();
            int refreshRequestId = msg.refreshRequestId();
            // The key is rebuilt from the values the client echoed back. An unrequested or
            // repeated upload finds no entry and is dropped without an acknowledgement.
            if (!PENDING_CAPTURES.remove(captureKey(player.getUUID(), productId, refreshRequestId))) {
                return;
            }
            // The pending entry has already been consumed here, so a bad image ends this capture.
            // Only a fresh capture request allows another attempt.
            if (imageBase64 == null || imageBase64.isBlank() || itemId == null || itemId.isBlank()) {
                ackRefreshRequest(player, refreshRequestId, false, "Imagem invalida.");
                return;
            }

            String token = TrupeConfig.API_TOKEN.get();
            if (token == null || token.isBlank()) {
                ackRefreshRequest(player, refreshRequestId, false, "Mod sem apiToken.");
                return;
            }

            MinecraftServer server = player.level().getServer();
            // The HTTP upload runs on a virtual thread, keeping it off the server thread. The
            // acknowledgement follows once the result is known.
            Thread.startVirtualThread(() -> {
                TrupeApiClient api = TrupeApiClient.forServer(server, token);
                String mcUsername = player.getGameProfile().name();
                boolean uploaded = api.uploadStoreProductIcon(
                        player.getUUID(), mcUsername, productId, itemId, imageBase64);
                ackRefreshRequest(player, refreshRequestId, uploaded, uploaded ? null : "Falha ao enviar icone ao site.");
            });
        });
    }

    /**
     * Does nothing for refresh ids of 0 or less, or without a player. It reads the token again and
     * sends the acknowledgement on its own virtual thread, even when called from the upload
     * thread.
     */
    private static void ackRefreshRequest(
            ServerPlayer player,
            int refreshRequestId,
            boolean success,
            String error
    ) {
        if (refreshRequestId <= 0 || player == null) {
            return;
        }
        String token = TrupeConfig.API_TOKEN.get();
        if (token == null || token.isBlank()) {
            return;
        }
        MinecraftServer server = player.level().getServer();
        Thread.startVirtualThread(() -> {
            TrupeApiClient api = TrupeApiClient.forServer(server, token);
            api.ackStoreIconRefresh(refreshRequestId, success, error);
        });
    }
}
