/*
 * Registers the main-hand item as a product in the site's store, then asks for its icon to be
 * captured. The name, item id and count are read on the calling thread. The site request runs on a
 * virtual thread, and the reply is handled back on the server thread through server.execute. The
 * icon capture is requested only after the site answers with "ok" true and a product id.
 */
package br.com.torsania.truperpg.shop;

import br.com.torsania.truperpg.TrupeNotify;
import br.com.torsania.truperpg.api.TrupeApiClient;
import br.com.torsania.truperpg.economy.EconomyService;

import com.google.gson.JsonObject;

import java.util.Locale;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

/**
 * Cadastra na loja do site o item da mao principal (/trupe addloja) e pede a captura do icone.
 */
public final class StoreProductService {

    private StoreProductService() {
    }

    public static void addProductFromHand(ServerPlayer player, double price, int stock, StoreProductType type,
            String category) {
        EconomyService.HeldItemRequest request = EconomyService.heldItemRequest(player);
        // A null request stops here without registering anything or sending a message from this
        // method.
        if (request == null) {
            return;
        }
        String token = request.token();
        ItemStack hand = request.hand();
        String itemId = request.itemId();
        // Name and count are read now, before the background thread starts, so the request uses
        // the stack as it was when the command ran.
        String displayName = hand.getHoverName().getString();
        int amount = hand.getCount();
        String categorySlug = categorySlug(category);
        TrupeNotify.actionBar(player, "Cadastrando produto na loja...");
        MinecraftServer server = player.level().getServer();
        // The site call blocks, so it runs off the server thread to keep the game from stalling.
        Thread.startVirtualThread(() -> {
            TrupeApiClient api = TrupeApiClient.forServer(server, token);
            JsonObject result = api.createStoreProduct(player.getUUID(), displayName, itemId, amount, price, stock,
                    type.id(), categorySlug);
            // Replies go back to the server thread because they message the player and start the
            // icon capture.
            server.execute(() -> {
                if (result == null) {
                    TrupeNotify.actionBar(player, "Erro de conexao com o site.");
                    return;
                }
                // A missing or false "ok" counts as a failure. The site's "error" text is shown
                // when present and not JSON null; otherwise the fixed fallback message is shown.
                if (!result.has("ok") || !result.get("ok").getAsBoolean()) {
                    String error = result.has("error") && !result.get("error").isJsonNull()
                            ? result.get("error").getAsString()
                            : "Falha ao cadastrar produto.";
                    TrupeNotify.actionBar(player, error);
                    return;
                }
                // "id" is read only on success and becomes the product the icon capture is tied
                // to.
                int productId = result.get("id").getAsInt();
                TrupeNotify.actionBar(player, "Produto adicionado a loja: " + displayName
                        + " [" + type.displayName() + "] = " + EconomyService.formatPrice(price));
                StoreProductIconService.requestIconCapture(player, productId, itemId, amount);
            });
        });
    }

    /** "none", "nenhuma", "-" ou vazio: sem categoria (null). */
    private static String categorySlug(String category) {
        if (category == null || category.isBlank()) {
            return null;
        }
        String trimmed = category.trim();
        // Only the match ignores case; the slug keeps the trimmed case, so " Armas " becomes
        // "Armas" and "NENHUMA" becomes null.
        return switch (trimmed.toLowerCase(Locale.ROOT)) {
            case "none", "nenhuma", "-" -> null;
            default -> trimmed;
        };
    }
}
