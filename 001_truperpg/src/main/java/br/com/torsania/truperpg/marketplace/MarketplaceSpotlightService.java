/*
 * Fetches active marketplace listings from the web API on a daemon scheduler and sends one of them
 * as a toast payload to online players, picking listings from a shuffled index order so each is
 * shown once before the order is reshuffled. The scheduled tick and the forced broadcast share the
 * same cached listings, rotation order, rotation index and signature. `start` must run before any
 * scheduled broadcasts, and `stop` cancels them and resets that shared state. `forceBroadcastNow`
 * repeats the fetch-and-pick on demand and reports a `ForceBroadcastResult` back on the server
 * thread.
 */
package br.com.torsania.truperpg.marketplace;

import br.com.torsania.truperpg.TrupeConfig;
import br.com.torsania.truperpg.TrupeRpg;
import br.com.torsania.truperpg.api.TrupeApiClient;
import br.com.torsania.truperpg.network.TrupePayloads;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;

public final class MarketplaceSpotlightService {
    private final MinecraftServer server;
    /**
     * Null means not started; `start` uses this to avoid creating a second scheduler.
     */
    private ScheduledExecutorService scheduler;
    /**
     * Always replaced with a whole immutable copy rather than mutated, and read across threads,
     * hence volatile.
     */
    private volatile List<TrupeApiClient.MarketplaceSpotlightEntry> listings = List.of();
    /**
     * Indices into `listings` in shuffled order; `rotationIndex` is the next position to consume.
     */
    private final List<Integer> rotationOrder = new ArrayList<>();
    private int rotationIndex;
    /**
     * Built from each entry's id and title, e.g. "7:Espada|9:Elmo"; any change in ids, titles or
     * order forces a reshuffle.
     */
    private String listingSignature = "";

    public MarketplaceSpotlightService(MinecraftServer server) {
        this.server = server;
    }

    public void start() {
        if (scheduler != null || !TrupeConfig.MARKETPLACE_SPOTLIGHT_ENABLED.get()) {
            return;
        }

        // A daemon thread so a pending spotlight task does not keep the JVM alive at shutdown.
        scheduler = Executors.newSingleThreadScheduledExecutor(r -> {
            Thread t = new Thread(r, "trupe-marketplace-spotlight");
            t.setDaemon(true);
            return t;
        });

        // Clamped to at least 60 seconds, so a configured 30 becomes 60.
        int intervalSeconds = Math.max(60, TrupeConfig.MARKETPLACE_SPOTLIGHT_INTERVAL_SECONDS.get());
        // A one-off first run 45 seconds after start, separate from the fixed-rate series, which
        // first fires after one full interval.
        scheduler.schedule(this::tickSafely, 45, TimeUnit.SECONDS);
        scheduler.scheduleAtFixedRate(this::tickSafely, intervalSeconds, intervalSeconds, TimeUnit.SECONDS);

        TrupeRpg.LOGGER.info("Marketplace spotlight ativo — intervalo de {}s.", intervalSeconds);
    }

    /**
     * Resets the rotation as well, so a later `start` begins with a fresh shuffle.
     */
    public void stop() {
        if (scheduler != null) {
            scheduler.shutdownNow();
            scheduler = null;
        }
        listings = List.of();
        rotationOrder.clear();
        rotationIndex = 0;
        listingSignature = "";
    }

    /**
     * A throwing run of a fixed-rate task would cancel all later runs, so every exception is
     * logged and swallowed here.
     */
    private void tickSafely() {
        try {
            tick();
        } catch (Exception error) {
            TrupeRpg.LOGGER.warn("Falha no ciclo de spotlight do marketplace.", error);
        }
    }

    private void tick() {
        if (!TrupeConfig.MARKETPLACE_SPOTLIGHT_ENABLED.get()) {
            return;
        }

        String token = TrupeConfig.API_TOKEN.get();
        if (token == null || token.isBlank()) {
            return;
        }

        TrupeApiClient api = new TrupeApiClient(TrupeConfig.API_URL.get(), token);
        List<TrupeApiClient.MarketplaceSpotlightEntry> fetched = api.fetchMarketplaceSpotlight();
        // Null is treated as a failed fetch: cached state is kept and this cycle broadcasts
        // nothing, whereas an empty list clears everything.
        if (fetched == null) {
            return;
        }

        if (fetched.isEmpty()) {
            listings = List.of();
            rotationOrder.clear();
            rotationIndex = 0;
            listingSignature = "";
            return;
        }

        String signature = fetched.stream()
            .map(entry -> entry.id() + ":" + entry.title())
            .collect(Collectors.joining("|"));
        if (!signature.equals(listingSignature)) {
            listings = List.copyOf(fetched);
            listingSignature = signature;
            rebuildRotation();
        } else {
            // Same ids and titles means indices in `rotationOrder` still point at the same
            // listings, so other fields such as price are refreshed without losing the rotation
            // position.
            listings = List.copyOf(fetched);
        }

        if (listings.isEmpty()) {
            return;
        }

        // Once every index has been used, e.g. the third pick of three listings leaves the index
        // at 3, a new shuffle starts the next round.
        if (rotationIndex >= rotationOrder.size()) {
            rebuildRotation();
        }

        int listingIndex = rotationOrder.get(rotationIndex++);
        TrupeApiClient.MarketplaceSpotlightEntry entry = listings.get(listingIndex);
        broadcastToast(entry);
    }

    /**
     * Fills indices 0..n-1 for the current `listings`, shuffles them and rewinds the position;
     * callers must assign `listings` first.
     */
    private void rebuildRotation() {
        rotationOrder.clear();
        for (int i = 0; i < listings.size(); i++) {
            rotationOrder.add(i);
        }
        Collections.shuffle(rotationOrder);
        rotationIndex = 0;
    }

    private void broadcastToast(TrupeApiClient.MarketplaceSpotlightEntry entry) {
        broadcastToast(entry, null);
    }

    /**
     * The payload is built on the calling thread with null text fields replaced by empty strings
     * and a missing payment method defaulting to "pix"; sending is deferred to the server thread,
     * and a null `onlyPlayer` means everyone.
     */
    private void broadcastToast(TrupeApiClient.MarketplaceSpotlightEntry entry, ServerPlayer onlyPlayer) {
        TrupePayloads.MarketplaceSpotlightToastPayload payload = new TrupePayloads.MarketplaceSpotlightToastPayload(
            entry.id(),
            Objects.toString(entry.title(), ""),
            Objects.toString(entry.sellerName(), ""),
            entry.price(),
            Objects.toString(entry.paymentMethod(), "pix"),
            Objects.toString(entry.categoryName(), ""));

        server.execute(() -> {
            if (onlyPlayer != null) {
                if (!onlyPlayer.hasDisconnected()) {
                    PacketDistributor.sendToPlayer(onlyPlayer, payload);
                }
                return;
            }
            for (ServerPlayer player : server.getPlayerList().getPlayers()) {
                if (player != null && !player.hasDisconnected()) {
                    PacketDistributor.sendToPlayer(player, payload);
                }
            }
        });
    }

    /**
     * Runs on the scheduler thread when started, so it queues behind any running tick; otherwise a
     * one-off daemon thread does the network call. A null callback is allowed, and the result is
     * handed to it on the server thread.
     */
    public void forceBroadcastNow(boolean selfOnly, ServerPlayer initiator, Consumer<ForceBroadcastResult> callback) {
        Runnable task = () -> {
            ForceBroadcastResult result = forceBroadcastNowInternal(selfOnly, initiator);
            if (callback != null) {
                server.execute(() -> callback.accept(result));
            }
        };

        if (scheduler != null) {
            scheduler.execute(task);
        } else {
            Thread worker = new Thread(task, "trupe-marketplace-spotlight-force");
            worker.setDaemon(true);
            worker.start();
        }
    }

    /**
     * Unlike the scheduled tick, this ignores the enabled flag and turns a missing token, a failed
     * fetch or an empty list into a failure result, leaving cached state untouched.
     */
    private synchronized ForceBroadcastResult forceBroadcastNowInternal(boolean selfOnly, ServerPlayer initiator) {
        String token = TrupeConfig.API_TOKEN.get();
        if (token == null || token.isBlank()) {
            return ForceBroadcastResult.failure("API token nao configurado no truperpg-server.toml.");
        }

        TrupeApiClient api = new TrupeApiClient(TrupeConfig.API_URL.get(), token);
        List<TrupeApiClient.MarketplaceSpotlightEntry> fetched = api.fetchMarketplaceSpotlight();
        if (fetched == null) {
            return ForceBroadcastResult.failure("Falha ao consultar anuncios ativos no site.");
        }
        if (fetched.isEmpty()) {
            return ForceBroadcastResult.failure("Nenhum anuncio ativo no marketplace.");
        }

        String signature = fetched.stream()
            .map(entry -> entry.id() + ":" + entry.title())
            .collect(Collectors.joining("|"));
        if (!signature.equals(listingSignature)) {
            listings = List.copyOf(fetched);
            listingSignature = signature;
            rebuildRotation();
        } else if (listings.isEmpty()) {
            listings = List.copyOf(fetched);
            rebuildRotation();
        } else {
            listings = List.copyOf(fetched);
        }

        if (rotationIndex >= rotationOrder.size()) {
            rebuildRotation();
        }
        // The pick advances the rotation before the self-only check below, so a rejected self-only
        // request still consumes a listing.
        int listingIndex = rotationOrder.get(rotationIndex++);
        TrupeApiClient.MarketplaceSpotlightEntry entry = listings.get(listingIndex);
        ServerPlayer target = selfOnly ? initiator : null;
        if (selfOnly && target == null) {
            return ForceBroadcastResult.failure("Use /trupe spotlight eu dentro do jogo, ou /trupe spotlight para todos.");
        }
        broadcastToast(entry, target);
        // Counts players online now, while the actual send happens later on the server thread; a
        // self-only send always reports 1.
        int recipients = selfOnly ? 1 : server.getPlayerList().getPlayerCount();
        return ForceBroadcastResult.success(entry.title(), recipients, selfOnly);
    }

    public record ForceBroadcastResult(boolean ok, String message, String listingTitle, int recipients, boolean selfOnly) {
        public static ForceBroadcastResult success(String listingTitle, int recipients, boolean selfOnly) {
            // For example, success("Espada", 3, false) gives "Toast enviado para 3 jogador(es)
            // online: Espada".
            String scope = selfOnly ? "voce" : recipients + " jogador(es) online";
            return new ForceBroadcastResult(true, "Toast enviado para " + scope + ": " + listingTitle,
                listingTitle, recipients, selfOnly);
        }

        public static ForceBroadcastResult failure(String message) {
            // Failures carry an empty title and zero recipients so callers can read only `ok` and
            // `message`.
            return new ForceBroadcastResult(false, message, "", 0, false);
        }
    }

}
