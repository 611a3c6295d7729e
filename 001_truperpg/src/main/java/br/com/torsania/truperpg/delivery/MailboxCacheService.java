/*
 * Caches each online player's mailbox JSON, fetched from the Trupe API on one daemon worker thread
 * so the server thread never waits on the network. start creates the worker and stop tears it
 * down. Join, refreshFromApiAsync and the other worker-based calls quietly do nothing before
 * start. A loading flag marks a fetch in progress, and the JSON map holds the last good result.
 * Both maps are concurrent because the worker writes to them while the server thread reads. After
 * a fetch on join, a player with items is told so through the action bar.
 */
package br.com.torsania.truperpg.delivery;

import br.com.torsania.truperpg.TrupeConfig;
import br.com.torsania.truperpg.TrupeNotify;
import br.com.torsania.truperpg.api.TrupeApiClient;
import br.com.torsania.truperpg.mailbox.MailboxCatalog;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public final class MailboxCacheService {
    private final MinecraftServer server;
    private final Map<UUID, String> mailboxCache = new ConcurrentHashMap<>();
    /**
     * Only TRUE is ever stored here; a missing key means no fetch is pending.
     */
    private final Map<UUID, Boolean> loading = new ConcurrentHashMap<>();
    private ExecutorService worker;

    public MailboxCacheService(MinecraftServer server) {
        this.server = server;
    }

    public void start() {
        // A second start keeps the existing worker. With one thread, refreshes run one at a time
        // in the order they were queued.
        if (this.worker != null) {
            return;
        }
        this.worker = Executors.newSingleThreadExecutor(runnable -> {
            Thread thread = new Thread(runnable, "trupe-mailbox-cache");
            // As a daemon thread, the worker does not keep the JVM alive at shutdown.
            thread.setDaemon(true);
            return thread;
        });
    }

    public void stop() {
        if (this.worker != null) {
            // shutdownNow interrupts a running fetch and drops any queued ones.
            this.worker.shutdownNow();
            this.worker = null;
        }
        this.mailboxCache.clear();
        this.loading.clear();
    }

    public void onPlayerJoin(ServerPlayer player) {
        if (this.worker == null) {
            return;
        }
        UUID playerId = player.getUUID();
        // Dropping the old entry before setting the flag makes isLoading report true until the new
        // fetch ends.
        this.mailboxCache.remove(playerId);
        this.loading.put(playerId, Boolean.TRUE);
        String username = player.getGameProfile().name();
        this.worker.execute(() -> refreshFromApi(playerId, username, true));
    }

    public void onPlayerLeave(ServerPlayer player) {
        UUID playerId = player.getUUID();
        this.mailboxCache.remove(playerId);
        this.loading.remove(playerId);
    }

    public String getCachedMailboxJson(UUID playerId) {
        return this.mailboxCache.get(playerId);
    }

    public boolean isLoaded(UUID playerId) {
        return this.mailboxCache.containsKey(playerId);
    }

    public boolean isLoading(UUID playerId) {
        // This is true only while flagged and nothing is cached yet. A refresh over an existing
        // entry reports loaded, not loading.
        return Boolean.TRUE.equals(this.loading.get(playerId)) && !this.mailboxCache.containsKey(playerId);
    }

    public void putMailboxJson(UUID playerId, String json) {
        // A null json only clears the flag and keeps any older entry.
        if (json != null) {
            this.mailboxCache.put(playerId, json);
        }
        this.loading.remove(playerId);
    }

    public void removeClaimedItem(UUID playerId, String deliveryId) {
        String cached = this.mailboxCache.get(playerId);
        if (cached == null || deliveryId == null || deliveryId.isBlank()) {
            return;
        }
        // Edits the cached copy locally through MailboxCatalog.removeItem without calling the API.
        // It does nothing when nothing is cached or the delivery id is blank.
        this.mailboxCache.put(playerId, MailboxCatalog.removeItem(cached, deliveryId));
    }

    public void refreshFromApiAsync(UUID playerId, String username) {
        if (this.worker == null) {
            return;
        }
        this.loading.put(playerId, Boolean.TRUE);
        this.worker.execute(() -> refreshFromApi(playerId, username, false));
    }

    private void refreshFromApi(UUID playerId, String username, boolean notifyIfItems) {
        // The token is read from config on every fetch. A blank token clears the flag and leaves
        // the cache untouched.
        String token = TrupeConfig.API_TOKEN.get();
        if (token == null || token.isBlank()) {
            this.loading.remove(playerId);
            return;
        }

        TrupeApiClient api = new TrupeApiClient(TrupeConfig.API_URL.get(), token);
        String json = api.fetchMailbox(playerId, username, true);
        // A failed fetch (null) keeps the previous entry, but the loading flag is still cleared.
        if (json != null) {
            this.mailboxCache.put(playerId, json);
        }
        this.loading.remove(playerId);

        // Only the join path notifies. The string check is a quick skip for an exactly written
        // empty array. Parsing still decides in every other case, since other spacing would not
        // match the check.
        if (!notifyIfItems || json == null || json.contains("\"items\":[]")) {
            return;
        }

        MailboxCatalog.Data data = MailboxCatalog.parse(json);
        if (data.items().isEmpty()) {
            return;
        }

        // The message is sent on the server thread. The player is looked up again by UUID because
        // they may have left while the fetch ran.
        this.server.execute(() -> {
            ServerPlayer player = this.server.getPlayerList().getPlayer(playerId);
            if (player == null || player.hasDisconnected()) {
                return;
            }
            int count = data.items().size();
            TrupeNotify.actionBar(player,
                count == 1
                    ? "Voce tem 1 item na mochila. Use /trupe mochila"
                    : "Voce tem " + count + " itens na mochila. Use /trupe mochila");
        });
    }
}
