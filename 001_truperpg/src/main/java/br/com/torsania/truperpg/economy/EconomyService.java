/*
 * Keeps the server's copy of the economy catalog and pushes it to players. A single daemon
 * scheduler thread calls refreshAsync 4 seconds after start and then every 5 minutes. Each refresh
 * fetches the catalog on a virtual thread, stores it in cached and broadcasts it from the server
 * thread. The add, edit and remove commands for the held item check their input on the calling
 * thread, call the API on a virtual thread, report back through server.execute and start another
 * refresh on success.
 */
package br.com.torsania.truperpg.economy;

import br.com.torsania.truperpg.TrupeAccessGuard;
import br.com.torsania.truperpg.TrupeConfig;
import br.com.torsania.truperpg.TrupeNotify;
import br.com.torsania.truperpg.api.TrupeApiClient;
import br.com.torsania.truperpg.marketplace.ItemStackSerialization;
import br.com.torsania.truperpg.network.TrupePayloads;

import com.google.gson.JsonObject;

import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;

public final class EconomyService {

    private final MinecraftServer server;
    /**
     * Non-null only between start and stop, and start uses this to ignore repeated calls.
     */
    private ScheduledExecutorService scheduler;
    /**
     * Replaced as a whole and never modified, so readers on any thread see one complete catalog.
     */
    private volatile EconomyCatalog.Data cached = EconomyCatalog.Data.empty();
    /** Bumped by stop so refreshes started before it neither store nor broadcast their result. */
    private volatile int generation;

    public EconomyService(MinecraftServer server) {
        this.server = server;
    }

    public void start() {
        if (scheduler != null) {
            return;
        }
        // A daemon thread, so it does not keep the JVM alive if stop is never called.
        scheduler = Executors.newSingleThreadScheduledExecutor(r -> {
            Thread t = new Thread(r, "trupe-economy-sync");
            t.setDaemon(true);
            return t;
        });
        // The one-shot refresh runs after 4 seconds, and the fixed-rate refresh first runs at 5
        // minutes. Each run only reads config and starts a virtual thread, so a slow API call does
        // not delay the schedule.
        scheduler.schedule(this::refreshAsync, 4, TimeUnit.SECONDS);
        scheduler.scheduleAtFixedRate(
                this::refreshAsync,
                5,
                5,
                TimeUnit.MINUTES);
    }

    /**
     * Clearing scheduler lets a later start create a new one. The counter bump and cache reset use
     * the same lock that refreshAsync holds while storing. A refresh therefore either stores
     * before stop and is then cleared, or sees the new generation and drops its data.
     */
    public void stop() {
        if (scheduler != null) {
            scheduler.shutdownNow();
            scheduler = null;
        }
        synchronized (this) {
            generation++;
            cached = EconomyCatalog.Data.empty();
        }
    }

    /**
     * Sends whatever is cached. Before the first refresh, or after stop, that is an empty catalog
     * still marked ok.
     */
    public void syncPlayer(ServerPlayer player) {
        if (player == null) {
            return;
        }
        PacketDistributor.sendToPlayer(player,
                new TrupePayloads.EconomySyncPayload(EconomyCatalog.toSyncJson(cached)),
                new CustomPacketPayload[0]);
    }

    public EconomyCatalog.Data getCachedCatalog() {
        return cached;
    }

    /**
     * Trims and lower-cases both the query and each entry id, and adds the "minecraft:" namespace
     * where it is missing, so "Diamond" matches "minecraft:diamond". Entries priced at zero or
     * below are skipped and the search goes on. The first positive match is returned, or null when
     * there is none.
     */
    public Double priceForItem(String itemId) {
        if (itemId == null || itemId.isBlank()) {
            return null;
        }
        String normalized = itemId.trim().toLowerCase(Locale.ROOT);
        if (!normalized.contains(":")) {
            normalized = "minecraft:" + normalized;
        }
        for (EconomyCatalog.ItemEntry entry : cached.items()) {
            String entryId = entry.minecraftItem();
            if (entryId == null || entryId.isBlank()) {
                continue;
            }
            String entryNormalized = entryId.trim().toLowerCase(Locale.ROOT);
            if (!entryNormalized.contains(":")) {
                entryNormalized = "minecraft:" + entryNormalized;
            }
            if (entryNormalized.equals(normalized) && entry.price() > 0) {
                return entry.price();
            }
        }
        return null;
    }

    /** What a staff command about the held item sends: the mod's token, the held stack and its base item id. */
    public record HeldItemRequest(String token, ItemStack hand, String itemId) {
    }

    /**
     * Checks run in this order and each one stops with a message (null): write access, token, held
     * item, item id.
     */
    public static HeldItemRequest heldItemRequest(ServerPlayer player) {
        if (!TrupeAccessGuard.requireWriteAccess(player)) {
            return null;
        }
        String token = TrupeConfig.API_TOKEN.get();
        if (token == null || token.isBlank()) {
            TrupeNotify.actionBar(player, "Mod nao configurado: apiToken ausente.");
            return null;
        }
        ItemStack hand = player.getMainHandItem();
        if (hand.isEmpty()) {
            TrupeNotify.actionBar(player, "Segure o item na mao principal.");
            return null;
        }
        String itemId = ItemStackSerialization.baseItemId(hand);
        if (itemId.isBlank()) {
            TrupeNotify.actionBar(player, "Item invalido.");
            return null;
        }
        return new HeldItemRequest(token, hand, itemId);
    }

    /**
     * Checks run in this order and each one stops with a message: those of heldItemRequest, then
     * price. The name and rarity id are read from the held stack now, on the calling
     * thread, so the request is not affected by what the player holds later.
     */
    public void addItemFromHand(ServerPlayer player, double price, EconomyRarity rarity) {
        if (player == null) {
            return;
        }
        HeldItemRequest request = heldItemRequest(player);
        if (request == null) {
            return;
        }
        String token = request.token();
        ItemStack hand = request.hand();
        String itemId = request.itemId();
        if (price <= 0) {
            TrupeNotify.actionBar(player, "Informe um valor maior que zero.");
            return;
        }
        TrupeNotify.actionBar(player, "Registrando item na economia...");
        String displayName = hand.getHoverName().getString();
        String staffName = player.getGameProfile().name();
        String rarityId = rarity == null ? null : rarity.id();
        // The HTTP call runs on a virtual thread, and the message and refresh go back to the
        // server thread through server.execute. On success, refreshAsync pulls the changed catalog
        // and rebroadcasts it.
        Thread.startVirtualThread(() -> {
            TrupeApiClient api = TrupeApiClient.forServer(server, token);
            TrupeApiClient.EconomyUpsertResult result =
                    api.upsertEconomyItem(player.getUUID(), itemId, displayName, price, staffName, rarityId);
            server.execute(() -> {
                if (result.ok()) {
                    String label = result.updated() ? "atualizado" : "adicionado";
                    // Shows the rarity passed in, not whatever the server stored.
                    String rarityLabel = rarity == null ? "" : " [" + rarity.displayName() + "]";
                    TrupeNotify.actionBar(player, "Item " + label + ": "
                            + displayName + " = " + formatPrice(price) + rarityLabel);
                    refreshAsync();
                } else {
                    TrupeNotify.actionBar(player, result.error());
                }
            });
        });
    }

    /**
     * Follows the same checks and flow as addItemFromHand, but calls the edit endpoint, which
     * takes no staff name. The hover name is read before the virtual thread starts.
     */
    public void editItemFromHand(ServerPlayer player, double price, EconomyRarity rarity) {
        if (player == null) {
            return;
        }
        HeldItemRequest request = heldItemRequest(player);
        if (request == null) {
            return;
        }
        String token = request.token();
        ItemStack hand = request.hand();
        String itemId = request.itemId();
        if (price <= 0) {
            TrupeNotify.actionBar(player, "Informe um valor maior que zero.");
            return;
        }
        TrupeNotify.actionBar(player, "Atualizando preco do item...");
        String displayName = hand.getHoverName().getString();
        String rarityId = rarity == null ? null : rarity.id();
        Thread.startVirtualThread(() -> {
            TrupeApiClient api = TrupeApiClient.forServer(server, token);
            TrupeApiClient.EconomyEditResult result =
                    api.editEconomyItem(player.getUUID(), itemId, displayName, price, rarityId);
            server.execute(() -> {
                if (result.ok()) {
                    String rarityLabel = rarity == null ? "" : " [" + rarity.displayName() + "]";
                    TrupeNotify.actionBar(player, "Preco atualizado: "
                            + displayName + " = " + formatPrice(price) + rarityLabel);
                    refreshAsync();
                } else {
                    TrupeNotify.actionBar(player, result.error());
                }
            });
        });
    }

    /**
     * Needs no price. The success message prefers the name the server returns, and falls back to
     * the hover name read here.
     */
    public void removeItemFromHand(ServerPlayer player) {
        if (player == null) {
            return;
        }
        HeldItemRequest request = heldItemRequest(player);
        if (request == null) {
            return;
        }
        String token = request.token();
        ItemStack hand = request.hand();
        String itemId = request.itemId();
        String displayName = hand.getHoverName().getString();
        TrupeNotify.actionBar(player, "Removendo item da economia...");
        Thread.startVirtualThread(() -> {
            TrupeApiClient api = TrupeApiClient.forServer(server, token);
            TrupeApiClient.EconomyRemoveResult result =
                    api.removeEconomyItem(player.getUUID(), player.getGameProfile().name(), itemId);
            server.execute(() -> {
                if (result.ok()) {
                    String label = result.displayName() == null || result.displayName().isBlank()
                            ? displayName
                            : result.displayName();
                    TrupeNotify.actionBar(player, "Item removido da economia: " + label);
                    refreshAsync();
                } else {
                    TrupeNotify.actionBar(player, result.error());
                }
            });
        });
    }

    /**
     * Does nothing without an API token. The generation is read before the fetch so the result can
     * be checked against any stop that happens in the meantime.
     */
    private void refreshAsync() {
        String token = TrupeConfig.API_TOKEN.get();
        if (token == null || token.isBlank()) {
            return;
        }
        int startGeneration = generation;
        Thread.startVirtualThread(() -> {
            // Builds the client directly from the configured API URL, not through forServer.
            TrupeApiClient api = new TrupeApiClient(TrupeConfig.API_URL.get(), token);
            JsonObject response = api.fetchEconomyCatalogRaw();
            // A null response leaves the cache and the players' copies unchanged. A response whose
            // ok is missing or false parses to an empty catalog, and that does replace the cache
            // and gets broadcast.
            if (response == null) {
                return;
            }
            // parse also installs any rarities it finds into EconomyRarityRegistry, and it does so
            // before the generation check below.
            EconomyCatalog.Data data = EconomyCatalog.parse(response.toString());
            synchronized (this) {
                if (generation != startGeneration) {
                    return;
                }
                cached = data;
            }
            String syncJson = EconomyCatalog.toSyncJson(data);
            server.execute(() -> {
                // Checked again on the server thread, because stop may run after the data was
                // stored.
                if (generation != startGeneration) {
                    return;
                }
                // Every online player gets the same JSON, serialized once outside the server
                // thread.
                for (ServerPlayer player : server.getPlayerList().getPlayers()) {
                    PacketDistributor.sendToPlayer(player,
                            new TrupePayloads.EconomySyncPayload(syncJson),
                            new CustomPacketPayload[0]);
                }
            });
        });
    }

    /**
     * A price within 0.001 of a whole number prints with no decimals, so 2.9996 gives "3 moedas".
     * Any other price prints with two decimals and a comma separator, so 12.5 gives "12,50
     * moedas".
     */
    public static String formatPrice(double price) {
        if (Math.abs(price - Math.rint(price)) < 0.001) {
            return String.format("%.0f moedas", price);
        }
        return String.format("%.2f moedas", price).replace('.', ',');
    }
}
