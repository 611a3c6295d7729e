/*
 * Polls the site for one pending store-icon refresh request and hands it to
 * StoreProductIconService on the server thread, along with an online player who will render the
 * icon. The processing flag makes overlapping pollSafely calls return at once, and the finally
 * block always clears it. Any exception during a poll is caught and dropped, so a failed poll
 * leaves nothing behind but the cleared flag.
 */
package br.com.torsania.truperpg.shop;

import br.com.torsania.truperpg.TrupeConfig;
import br.com.torsania.truperpg.api.TrupeApiClient;

import com.google.gson.JsonObject;

import java.util.concurrent.atomic.AtomicBoolean;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/**
 * Busca no site pedidos de atualizacao de icones de produtos da loja.
 */
public final class StoreIconRefreshWorker {

    private final MinecraftServer server;
    /**
     * True while a poll is running. compareAndSet lets only one caller in at a time.
     */
    private final AtomicBoolean processing = new AtomicBoolean(false);

    public StoreIconRefreshWorker(MinecraftServer server) {
        this.server = server;
    }

    public void pollSafely() {
        if (!processing.compareAndSet(false, true)) {
            return;
        }
        try {
            String token = TrupeConfig.API_TOKEN.get();
            if (token == null || token.isBlank()) {
                return;
            }

            // Built from the configured API URL rather than through forServer, because the worker
            // has no player.
            TrupeApiClient api = new TrupeApiClient(TrupeConfig.API_URL.get(), token);
            JsonObject response = api.fetchPendingStoreIconRefresh();
            // The response must have "ok": true and a non-null "item" object. Any other shape ends
            // the poll quietly.
            if (response == null || !response.has("ok") || !response.get("ok").getAsBoolean()) {
                return;
            }

            if (!response.has("item") || response.get("item").isJsonNull()) {
                return;
            }

            if (!response.get("item").isJsonObject()) {
                return;
            }
            JsonObject item = response.getAsJsonObject("item");
            // Requests missing id, product_id or minecraft_item are skipped without an
            // acknowledgement.
            if (!item.has("id") || !item.has("product_id") || !item.has("minecraft_item")) {
                return;
            }

            int requestId = item.get("id").getAsInt();
            int productId = item.get("product_id").getAsInt();
            String minecraftItem = item.get("minecraft_item").getAsString();
            int amount = item.has("minecraft_amount") ? item.get("minecraft_amount").getAsInt() : 1;

            // With nobody online, the request is acknowledged as failed so it does not wait for a
            // capture.
            ServerPlayer player = findCapturePlayer();
            if (player == null) {
                api.ackStoreIconRefresh(requestId, false, "Nenhum OP online no servidor.");
                return;
            }

            // The capture runs on the server thread, and requestId is passed along so the later
            // upload can acknowledge this request.
            server.execute(() ->
                    StoreProductIconService.requestIconCapture(player, productId, minecraftItem, amount, requestId));
        } catch (Exception ignored) {
        } finally {
            processing.set(false);
        }
    }

    /**
     * Prefers the first operator in player-list order and otherwise uses the first player. An
     * empty server gives null. For example, [A, B(op)] gives B, and [A, C] with no operators gives
     * A.
     */
    private ServerPlayer findCapturePlayer() {
        ServerPlayer firstPlayer = null;
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            if (firstPlayer == null) {
                firstPlayer = player;
            }
            if (server.getPlayerList().isOp(player.nameAndId())) {
                return player;
            }
        }
        return firstPlayer;
    }
}
