/*
 * Runs the two-step flow for listing the held item on the marketplace. openAddMarket stores a copy
 * of the main-hand stack for the player and sends the client a JSON description of it.
 * handlePostRequest checks the form and checks that the hand still holds a matching stack of at
 * least that size. It then creates the listing through the site API and removes exactly the stored
 * count from the hand. A cancel request or a finished post clears the stored copy.
 */
package br.com.torsania.truperpg.marketplace;

import br.com.torsania.truperpg.TrupeAccessGuard;
import br.com.torsania.truperpg.TrupeConfig;
import br.com.torsania.truperpg.TrupeNotify;
import br.com.torsania.truperpg.TrupeServerMode;
import br.com.torsania.truperpg.api.TrupeApiClient;
import br.com.torsania.truperpg.network.TrupePayloads;

import com.google.gson.JsonObject;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public final class MarketplaceService {

    /**
     * Holds at most one pending stack per player UUID; a new openAddMarket replaces the previous
     * one.
     */
    private static final Map<UUID, ItemStack> pendingListings = new ConcurrentHashMap<>();

    private MarketplaceService() {
    }

    public static void clearSession(ServerPlayer player) {
        if (player != null) {
            pendingListings.remove(player.getUUID());
        }
    }

    /**
     * Token, a non-empty hand and a linked site account are all checked before a snapshot is
     * stored. The profile lookup returns its result directly to this method.
     */
    public static void openAddMarket(ServerPlayer player) {
        String token = TrupeConfig.API_TOKEN.get();
        if (token == null || token.isBlank()) {
            TrupeNotify.actionBar(player, "Mod nao configurado: defina apiToken em truperpg-server.toml");
            return;
        }

        ItemStack hand = player.getMainHandItem();
        if (hand.isEmpty()) {
            TrupeNotify.actionBar(player, "Segure o item que deseja vender na mao principal.");
            return;
        }

        TrupeApiClient api = new TrupeApiClient(TrupeConfig.API_URL.get(), token);
        TrupeApiClient.PlayerProfile profile = api.fetchPlayerProfile(player.getUUID(), player.getGameProfile().name());
        if (!profile.linked()) {
            TrupeNotify.actionBar(player, "Conta nao vinculada. Use /trupe link no site.");
            return;
        }

        String itemJson;
        try {
            itemJson = ItemStackSerialization.encode(player, hand);
        } catch (Exception e) {
            TrupeNotify.actionBar(player, "Erro ao ler dados do item.");
            return;
        }

        // A copy is stored so later changes to the held stack do not alter what gets listed.
        pendingListings.put(player.getUUID(), hand.copy());

        // The keys match those AddMarketCatalog.parse reads.
        JsonObject payload = new JsonObject();
        payload.addProperty("ok", true);
        payload.addProperty("site_username", profile.siteUsername());
        payload.addProperty("item_id", ItemStackSerialization.baseItemId(hand));
        payload.addProperty("item_name", hand.getHoverName().getString());
        payload.addProperty("item_count", hand.getCount());
        payload.addProperty("item_json", itemJson);
        payload.addProperty("enchanted", hand.isEnchanted());

        PacketDistributor.sendToPlayer(player, new TrupePayloads.OpenAddMarketPayload(payload.toString()));
    }

    public static void handleCancelRequest(TrupePayloads.MarketplaceCancelPayload payload, IPayloadContext context) {
        if (context.player() instanceof ServerPlayer player) {
            clearSession(player);
        }
    }

    public static void handlePostRequest(TrupePayloads.MarketplacePostPayload payload, IPayloadContext context) {
        if (!(context.player() instanceof ServerPlayer player)) {
            return;
        }

        // The write-access check comes before the session lookup, so a refused player keeps their
        // pending snapshot.
        if (!TrupeAccessGuard.requireWriteAccess(player)) {
            sendResult(player, false, "Em mundo solo apenas admins vinculados podem salvar dados no site.");
            return;
        }

        ItemStack stack = pendingListings.get(player.getUUID());
        if (stack == null || stack.isEmpty()) {
            sendResult(player, false, "Sessao expirada. Use /trupe addmarket novamente.");
            return;
        }

        ItemStack hand = player.getMainHandItem();
        // The hand must hold the same item with the same components and at least as many: a
        // snapshot of 16 with 20 in hand passes and leaves 4 after the post. Any mismatch drops
        // the session.
        if (hand.isEmpty() || !ItemStack.isSameItemSameComponents(hand, stack) || hand.getCount() < stack.getCount()) {
            clearSession(player);
            sendResult(player, false, "Mantenha o mesmo item na mao principal para publicar.");
            return;
        }

        String token = TrupeConfig.API_TOKEN.get();
        if (token == null || token.isBlank()) {
            sendResult(player, false, "Mod nao configurado.");
            return;
        }

        String title = payload.title() == null ? "" : payload.title().trim();
        String description = payload.description() == null ? "" : payload.description().trim();
        String priceRaw = payload.price() == null ? "" : payload.price().trim();
        // Any value other than "coins" after trimming and lowercasing, including null, becomes
        // "pix".
        String paymentMethod = payload.paymentMethod() == null ? "pix" : payload.paymentMethod().trim().toLowerCase();
        if (!paymentMethod.equals("coins")) {
            paymentMethod = "pix";
        }

        if (title.isBlank() || description.isBlank() || priceRaw.isBlank()) {
            sendResult(player, false, "Preencha titulo, descricao e preco.");
            return;
        }
        // Lengths are counted in UTF-16 chars after trimming.
        if (title.length() > 150) {
            sendResult(player, false, "Titulo muito longo (max 150).");
            return;
        }
        if (description.length() > 2000) {
            sendResult(player, false, "Descricao muito longa (max 2000).");
            return;
        }

        double price;
        try {
            // A comma is read as a decimal point, so "12,50" gives 12.5. "1.234,5" becomes
            // "1.234.5" and is rejected as invalid.
            price = Double.parseDouble(priceRaw.replace(',', '.'));
        } catch (NumberFormatException e) {
            sendResult(player, false, "Preco invalido.");
            return;
        }
        // Rejects NaN, infinity, zero and negative prices.
        if (!Double.isFinite(price) || price <= 0) {
            sendResult(player, false, "Preco deve ser maior que zero.");
            return;
        }

        String itemId = ItemStackSerialization.baseItemId(stack);
        String itemJson;
        try {
            // The listing covers only the snapshot taken when the session started.
            itemJson = ItemStackSerialization.encode(player, stack);
        } catch (Exception e) {
            sendResult(player, false, "Erro ao ler dados do item.");
            return;
        }

        TrupeApiClient api = TrupeApiClient.forServer(TrupeServerMode.serverOf(player), token);
        // The item id, count and JSON sent all come from the snapshot, not from the current hand.
        TrupeApiClient.CreateListingResult result = api.createMarketplaceListing(
                player.getUUID(),
                player.getGameProfile().name(),
                title,
                description,
                price,
                paymentMethod,
                itemId,
                stack.getCount(),
                itemJson,
                payload.itemImageBase64()
        );

        if (!result.ok()) {
            sendResult(player, false, result.error());
            return;
        }

        // Removes the snapshot's count, not the whole hand, and only after the site reports
        // success.
        hand.shrink(stack.getCount());
        clearSession(player);
        sendResult(player, true, result.message());
    }

    /**
     * A null message is sent as "".
     */
    private static void sendResult(ServerPlayer player, boolean ok, String message) {
        PacketDistributor.sendToPlayer(player, new TrupePayloads.MarketplaceActionResultPayload(ok, message == null ? "" : message));
    }
}
