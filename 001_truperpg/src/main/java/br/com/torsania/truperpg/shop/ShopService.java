/*
 * Server-side handlers for the shop screen. openShop fetches the catalog and sends it to the
 * player. Three request handlers cover the store purchase, the marketplace purchase and the
 * economy sale. Each handler checks write access and the API token, calls the site asynchronously,
 * then moves back to the server thread with server.execute before touching the player. On success
 * a handler refreshes the player's tab list entry and fetches a fresh catalog, so the reply
 * carries updated data. Every outcome of these handlers reaches the client through sendResult as a
 * ShopActionResultPayload.
 */
package br.com.torsania.truperpg.shop;

import br.com.torsania.truperpg.TrupeAccessGuard;
import br.com.torsania.truperpg.TrupeConfig;
import br.com.torsania.truperpg.TrupeNotify;
import br.com.torsania.truperpg.TrupeRpg;
import br.com.torsania.truperpg.TrupeServerMode;
import br.com.torsania.truperpg.api.TrupeApiClient;
import br.com.torsania.truperpg.delivery.ItemDeliverer;
import br.com.torsania.truperpg.economy.EconomyInventory;
import br.com.torsania.truperpg.economy.EconomyService;
import br.com.torsania.truperpg.network.TrupePayloads;
import br.com.torsania.truperpg.tablist.TabListService;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public final class ShopService {

    private ShopService() {}

    /**
     * Checks only the token, not write access. Failures go to the action bar rather than through a
     * result payload.
     */
    public static void openShop(ServerPlayer player) {
        String token = TrupeConfig.API_TOKEN.get();
        if (token == null || token.isBlank()) {
            TrupeNotify.actionBar(player, "Mod nao configurado: defina apiToken em truperpg-server.toml");
            return;
        }

        TrupeApiClient api = TrupeApiClient.forServer(
                TrupeServerMode.serverOf(player),
                token
        );

        String minecraftUsername = player.getGameProfile().name();
        // The callback body is wrapped in server.execute, so the null check and the packet send
        // run on the server thread.
        api.fetchShopCatalogAsync(player.getUUID(), minecraftUsername, catalogJson ->
                player.level().getServer().execute(() -> {
                    // A null catalog means the fetch failed. The player sees a message and no shop
                    // screen is sent.
                    if (catalogJson == null) {
                        TrupeNotify.actionBar(player,
                                "Nao foi possivel carregar a loja. Verifique a conexao com o site.");
                        return;
                    }

                    PacketDistributor.sendToPlayer(player,
                            new TrupePayloads.OpenShopPayload(catalogJson));
                }));
    }

    /**
     * Ignores payloads whose context player is not a ServerPlayer. The order is: write access,
     * then token, then the site call.
     */
    public static void handleBuyRequest(TrupePayloads.ShopBuyPayload msg, IPayloadContext ctx) {
        if (!(ctx.player() instanceof ServerPlayer player)) {
            return;
        }
        if (!TrupeAccessGuard.requireWriteAccess(player)) {
            sendResult(player, false, "Em mundo solo apenas admins vinculados podem salvar dados no site.", null);
            return;
        }

        String token = TrupeConfig.API_TOKEN.get();
        if (token == null || token.isBlank()) {
            sendResult(player, false, "Mod nao configurado.", null);
            return;
        }

        TrupeApiClient api = TrupeApiClient.forServer(
                TrupeServerMode.serverOf(player),
                token
        );
        String minecraftUsername = player.getGameProfile().name();

        // The product id and quantity are passed on exactly as the client sent them, with no local
        // checks.
        api.buyStoreProductAsync(player.getUUID(), minecraftUsername,
                msg.productId(), msg.quantity(), result ->
                        player.level().getServer().execute(() -> {
                            if (result.ok()) {
                                TabListService tabList = TrupeRpg.getTabListService();
                                if (tabList != null) {
                                    tabList.refreshPlayer(player);
                                }
                                // After a successful purchase the catalog is fetched again, so the
                                // reply shows the new balance and stock. A null refreshed catalog
                                // is sent as "".
                                api.fetchShopCatalog(player.getUUID(), minecraftUsername, refreshedJson ->
                                        sendResult(player, true, result.message(), refreshedJson));
                            } else {
                                sendResult(player, false, result.error(), null);
                            }
                        })
        );
    }

    /**
     * Same flow as handleBuyRequest, but the client supplies only a listing id and no quantity.
     */
    public static void handleMarketplaceBuyRequest(TrupePayloads.MarketplaceBuyPayload msg, IPayloadContext ctx) {
        if (!(ctx.player() instanceof ServerPlayer player)) {
            return;
        }
        if (!TrupeAccessGuard.requireWriteAccess(player)) {
            sendResult(player, false, "Em mundo solo apenas admins vinculados podem salvar dados no site.", null);
            return;
        }

        String token = TrupeConfig.API_TOKEN.get();
        if (token == null || token.isBlank()) {
            sendResult(player, false, "Mod nao configurado.", null);
            return;
        }

        TrupeApiClient api = TrupeApiClient.forServer(
                TrupeServerMode.serverOf(player),
                token
        );
        String minecraftUsername = player.getGameProfile().name();

        api.buyMarketplaceListingAsync(player.getUUID(), minecraftUsername,
                msg.listingId(), result ->
                        player.level().getServer().execute(() -> {
                            if (result.ok()) {
                                TabListService tabList = TrupeRpg.getTabListService();
                                if (tabList != null) {
                                    tabList.refreshPlayer(player);
                                }
                                api.fetchShopCatalog(player.getUUID(), minecraftUsername, refreshedJson ->
                                        sendResult(player, true, result.message(), refreshedJson));
                            } else {
                                sendResult(player, false, result.error(), null);
                            }
                        })
        );
    }

    /**
     * Venda de item da economia: o cliente manda o ID do item e o servidor valida o inventario do jogador.
     */
    public static void handleEconomySellRequest(TrupePayloads.EconomySellPayload msg, IPayloadContext ctx) {
        if (!(ctx.player() instanceof ServerPlayer player)) {
            return;
        }
        if (!TrupeAccessGuard.requireWriteAccess(player)) {
            sendResult(player, false, "Em mundo solo apenas admins vinculados podem salvar dados no site.", null);
            return;
        }

        String token = TrupeConfig.API_TOKEN.get();
        if (token == null || token.isBlank()) {
            sendResult(player, false, "Mod nao configurado.", null);
            return;
        }

        EconomyService economyService = TrupeRpg.getEconomyService();
        if (economyService == null) {
            sendResult(player, false, "Servico de economia indisponivel.", null);
            return;
        }

        // A null item id becomes "" and surrounding whitespace is trimmed. The quantity is clamped
        // to at least 1, so 0 or -3 both sell one item.
        String minecraftItem = msg.minecraftItem() == null ? "" : msg.minecraftItem().trim();
        int quantity = Math.max(1, msg.quantity());
        if (minecraftItem.isBlank()) {
            sendResult(player, false, "Item invalido.", null);
            return;
        }

        // The item must have a positive registered price, but that price is not sent to the site;
        // only the item id and quantity go in the request.
        Double unitPrice = economyService.priceForItem(minecraftItem);
        if (unitPrice == null || unitPrice <= 0) {
            sendResult(player, false, "Item nao esta registrado na economia.", null);
            return;
        }

        // The count is checked before anything is removed, so a short inventory fails with nothing
        // taken. For example, owning 3 and asking to sell 5 is rejected.
        int owned = EconomyInventory.countByItemId(player, minecraftItem);
        if (owned < quantity) {
            sendResult(player, false, "Voce nao possui essa quantidade no inventario.", null);
            return;
        }

        // Items leave the inventory before the site call, so the sale cannot be credited for items
        // the player no longer holds.
        if (!EconomyInventory.removeByItemId(player, minecraftItem, quantity)) {
            sendResult(player, false, "Nao foi possivel remover os itens do inventario.", null);
            return;
        }

        String minecraftUsername = player.getGameProfile().name();
        TrupeApiClient api = TrupeApiClient.forServer(TrupeServerMode.serverOf(player), token);
        api.sellEconomyItemAsync(player.getUUID(), minecraftUsername, minecraftItem, quantity, result ->
                player.level().getServer().execute(() -> {
                    if (result.ok()) {
                        TabListService tabList = TrupeRpg.getTabListService();
                        if (tabList != null) {
                            tabList.refreshPlayer(player);
                        }
                        api.fetchShopCatalog(player.getUUID(), minecraftUsername, refreshedJson ->
                                sendResult(player, true, result.message(), refreshedJson));
                    } else {
                        // If the site refuses, the same item id and quantity are handed back
                        // through ItemDeliverer.deliverStrict before the error is reported.
                        ItemDeliverer.deliverStrict(player, minecraftItem, quantity);
                        sendResult(player, false, result.error(), null);
                    }
                })
        );
    }

    /**
     * Null message and catalog become "", so the client always receives strings.
     */
    private static void sendResult(ServerPlayer player, boolean ok, String message, String catalogJson) {
        PacketDistributor.sendToPlayer(player,
                new TrupePayloads.ShopActionResultPayload(ok, message == null ? "" : message,
                        catalogJson == null ? "" : catalogJson));
    }
}
