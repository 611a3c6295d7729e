/*
 * Handles server-side mailbox requests: opening the mailbox and claiming one item from it.
 * openMailbox sends the JSON held by MailboxCacheService when it can, and otherwise fetches it
 * from the site, switching back to the server thread before it caches and sends.
 * handleClaimRequest checks the request against the cached JSON only. It then confirms the
 * delivery ids with the site on a virtual thread and returns to the server thread to hand over the
 * item, asking the site to reopen the deliveries if the handover fails. Every failure goes through
 * failClaim, which logs it, shows it and sends the still-cached JSON.
 */
package br.com.torsania.truperpg.mailbox;

import br.com.torsania.truperpg.TrupeConfig;
import br.com.torsania.truperpg.TrupeNotify;
import br.com.torsania.truperpg.TrupeRpg;
import br.com.torsania.truperpg.TrupeServerMode;
import br.com.torsania.truperpg.api.TrupeApiClient;
import br.com.torsania.truperpg.console.CriticalAnalysisLog;
import br.com.torsania.truperpg.delivery.ItemDeliverer;
import br.com.torsania.truperpg.delivery.MailboxCacheService;
import br.com.torsania.truperpg.network.TrupePayloads;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Pattern;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public final class MailboxService {

    /**
     * Same whole-string rule as MailboxCatalog.isDeliveryId, compiled once for reuse.
     */
    private static final Pattern DELIVERY_ID_PATTERN = Pattern.compile("^(store|marketplace|return|grant)-\\d+$");

    private MailboxService() {
    }

    /**
     * Checks run in order: token, then a cached copy, then the loading flag, then a new fetch.
     * While the cache reports loading, no second fetch is started and the player is asked to wait.
     */
    public static void openMailbox(ServerPlayer player) {
        String token = TrupeConfig.API_TOKEN.get();
        if (token == null || token.isBlank()) {
            CriticalAnalysisLog.record(player, "Mochila", "Mod nao configurado: defina apiToken em truperpg-server.toml");
            return;
        }

        MailboxCacheService cache = TrupeRpg.getMailboxCacheService();
        UUID playerId = player.getUUID();
        String username = player.getGameProfile().name();

        if (cache != null) {
            String cached = cache.getCachedMailboxJson(playerId);
            if (cached != null) {
                PacketDistributor.sendToPlayer(player, new TrupePayloads.OpenMailboxPayload(cached));
                return;
            }
            if (cache.isLoading(playerId)) {
                CriticalAnalysisLog.record(player, "Mochila", "Carregando mochila... aguarde alguns segundos apos entrar.");
                return;
            }
        }
        TrupeApiClient api = TrupeApiClient.forServer(TrupeServerMode.serverOf(player), token);
        // The callback is moved onto the server thread, so the cache write and the packet happen
        // there. A null result means the fetch failed, and nothing is cached.
        api.fetchMailboxAsync(playerId, username, mailboxJson -> player.level().getServer().execute(() -> {
            if (mailboxJson == null) {
                CriticalAnalysisLog.record(player, "Mochila", "Nao foi possivel carregar a mochila. Verifique a conexao com o site.");
                return;
            }
            if (cache != null) {
                cache.putMailboxJson(playerId, mailboxJson);
            }
            PacketDistributor.sendToPlayer(player, new TrupePayloads.OpenMailboxPayload(mailboxJson));
        }));
    }

    /**
     * The payload's deliveryId is matched against item ids, not against the delivery id lists.
     * Without a cached mailbox the claim is refused; no fetch is made here.
     */
    public static void handleClaimRequest(TrupePayloads.MailboxClaimPayload payload, IPayloadContext context) {
        if (!(context.player() instanceof ServerPlayer player)) {
            return;
        }

        String token = TrupeConfig.API_TOKEN.get();
        if (token == null || token.isBlank()) {
            failClaim(player, null, null, "Mod nao configurado.");
            return;
        }
        if (payload.deliveryId() == null || payload.deliveryId().isBlank()) {
            failClaim(player, null, null, "Item invalido.");
            return;
        }

        MailboxCacheService cache = TrupeRpg.getMailboxCacheService();
        UUID playerId = player.getUUID();
        String cached = cache != null ? cache.getCachedMailboxJson(playerId) : null;
        if (cached == null) {
            failClaim(player, cache, playerId, "Mochila ainda nao carregou. Aguarde apos entrar ou relogue.");
            return;
        }

        MailboxCatalog.Data mailbox = MailboxCatalog.parse(cached);
        if (!mailbox.linked()) {
            failClaim(player, cache, playerId, "Conta nao vinculada. Vincule no site oficial do servidor.");
            return;
        }

        // Takes the first item whose id equals the requested id.
        MailboxCatalog.MailItem mailItem = mailbox.items().stream()
                .filter(item -> payload.deliveryId().equals(item.id()))
                .findFirst()
                .orElse(null);
        if (mailItem == null) {
            failClaim(player, cache, playerId, "Item nao encontrado na mochila.");
            return;
        }

        // The item's ids are filtered again through DELIVERY_ID_PATTERN, with the item id as a
        // fallback, so an item with no usable ids is refused before any site call.
        List<String> deliveryIds = resolveDeliveryIds(mailItem);
        if (deliveryIds.isEmpty()) {
            failClaim(player, cache, playerId, "Item invalido (IDs de entrega ausentes).");
            return;
        }

        // Values the background thread needs are captured here on the calling thread.
        String deliveryId = payload.deliveryId();
        MailboxCatalog.MailItem itemToDeliver = mailItem;
        String username = player.getGameProfile().name();
        TrupeApiClient api = TrupeApiClient.forServer(TrupeServerMode.serverOf(player), token);

        // The confirmation calls run on a virtual thread. The item is given only after the site
        // confirms every delivery id, so a failed confirmation gives nothing.
        Thread.startVirtualThread(() -> {
            String ackError = confirmDeliveries(api, deliveryIds, player, username);

            // Inventory changes and cache updates go back onto the server thread.
            player.level().getServer().execute(() -> {
                if (ackError != null) {
                    failClaim(player, cache, playerId, "Erro ao confirmar resgate no site: " + ackError);
                    return;
                }

                ItemDeliverer.DeliveryResult result = ItemDeliverer.deliverStrict(
                        player,
                        itemToDeliver.minecraftItem(),
                        itemToDeliver.amount(),
                        itemToDeliver.minecraftItemNbt()
                );

                // The site already marked the deliveries complete, so they are reopened on their
                // own virtual thread, with the delivery error as the reason. The cache is left
                // unchanged, so failClaim sends a mailbox that still lists the item.
                if (!result.success()) {
                    Thread.startVirtualThread(() -> api.reopenDeliveriesBatch(deliveryIds, result.error(), playerId, username));
                    failClaim(player, cache, playerId, result.error());
                    return;
                }

                // Only a successful handover removes the entry, by the requested id.
                if (cache != null) {
                    cache.removeClaimedItem(playerId, deliveryId);
                }

                // Without a cache service the client gets "" as the mailbox JSON.
                String updatedJson = cache != null ? cache.getCachedMailboxJson(playerId) : "";
                sendResult(player, true, "Item resgatado!", updatedJson);
                TrupeNotify.actionBar(player, "Item resgatado!");
            });
        });
    }

    /**
     * The LinkedHashSet keeps the first-seen order and drops duplicates: ["store-3", "store-3",
     * "x"] gives ["store-3"]. The item id is used only when no listed id matches.
     */
    private static List<String> resolveDeliveryIds(MailboxCatalog.MailItem mailItem) {
        Set<String> ids = new LinkedHashSet<>();
        for (String id : mailItem.deliveryIds()) {
            if (id != null && DELIVERY_ID_PATTERN.matcher(id).matches()) {
                ids.add(id);
            }
        }
        if (ids.isEmpty()) {
            String id = mailItem.id();
            if (id != null && DELIVERY_ID_PATTERN.matcher(id).matches()) {
                ids.add(id);
            }
        }
        return new ArrayList<>(ids);
    }

    /**
     * Makes up to three attempts, one straight after another with no pause. It returns null on the
     * first success; otherwise it returns the failure text of the third attempt.
     */
    private static String confirmDeliveries(
            TrupeApiClient api,
            List<String> deliveryIds,
            ServerPlayer player,
            String username
    ) {
        String lastError = "Sem resposta do site.";
        for (int attempt = 1; attempt <= 3; attempt++) {
            TrupeApiClient.DeliveryAckResult result = api.tryCompleteDeliveriesBatch(
                    deliveryIds,
                    true,
                    null,
                    player.getUUID(),
                    username
            );
            if (result.ok()) {
                return null;
            }
            lastError = result.describeFailure();
        }
        return lastError;
    }

    /**
     * Early failures pass a null cache or player id, and those results carry "" as the mailbox
     * JSON.
     */
    private static void failClaim(
            ServerPlayer player,
            MailboxCacheService cache,
            UUID playerId,
            String message
    ) {
        CriticalAnalysisLog.record(player, "Mochila", message);
        TrupeNotify.actionBar(player, message);
        String cached = cache != null && playerId != null ? cache.getCachedMailboxJson(playerId) : null;
        sendResult(player, false, message, cached);
    }

    /**
     * Null message or JSON is sent as "", since the payload carries non-null strings.
     */
    private static void sendResult(ServerPlayer player, boolean ok, String message, String mailboxJson) {
        PacketDistributor.sendToPlayer(player, new TrupePayloads.MailboxActionResultPayload(
                ok,
                message == null ? "" : message,
                mailboxJson == null ? "" : mailboxJson
        ));
    }
}
