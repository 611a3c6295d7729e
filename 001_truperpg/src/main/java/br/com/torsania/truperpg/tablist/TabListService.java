/*
 * Drives each player's tab-list header and footer. On join it sends a loading footer, then after a
 * delay it fetches the player's profile from the remote API on a background thread and sends a
 * footer built from that profile and the player's locally stored combat stats. Profiles are cached
 * per player with an expiry, and the last footer sent to each player is kept so that header-only
 * broadcasts, such as after a leave, can resend it unchanged. Network fetches run on the single
 * "trupe-tablist" scheduler thread, and packet sends go through the server's execute or schedule.
 * start must run before joins for the delayed refresh to happen; until then, or after stop, joins
 * get the default footer.
 */
package br.com.torsania.truperpg.tablist;

import br.com.torsania.truperpg.TrupeConfig;
import br.com.torsania.truperpg.api.TrupeApiClient;

import java.sql.SQLException;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundTabListPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.TickTask;
import net.minecraft.server.level.ServerPlayer;

public class TabListService {
    /**
     * Seconds between the loading footer sent on join and the first profile fetch.
     */
    private static final int JOIN_DELAY_SECONDS = 3;

    private final MinecraftServer server;
    /**
     * Per-player API profile with its expiry. It is a concurrent map because it is written on the
     * scheduler thread and read on the server thread.
     */
    private final Map<UUID, CachedProfile> profileCache = new ConcurrentHashMap<>();
    /**
     * Last footer sent to each player, reused when only the header has to change.
     */
    private final Map<UUID, Component> lastFooters = new ConcurrentHashMap<>();
    /**
     * Null until start and again after stop; onPlayerJoin and refreshPlayer treat null as "service
     * not running".
     */
    private ScheduledExecutorService scheduler;

    /**
     * expiresAt is an epoch-millisecond deadline, compared with System.currentTimeMillis in
     * fetchProfile.
     */
    private record CachedProfile(TrupeApiClient.PlayerProfile profile, long expiresAt) {}

    public TabListService(MinecraftServer server) {
        this.server = server;
    }

    public void start() {
        // A repeated call leaves the existing scheduler in place, and when the tab list is
        // disabled nothing is started.
        if (scheduler != null || !TrupeConfig.TAB_LIST_ENABLED.get()) {
            return;
        }
        TabListScoreboardHelper.enableSingleplayerTabList(server);
        scheduler = Executors.newSingleThreadScheduledExecutor(r -> {
            Thread t = new Thread(r, "trupe-tablist");
            // Daemon thread, so a pending fetch does not keep the JVM alive at exit.
            t.setDaemon(true);
            return t;
        });
    }

    public void stop() {
        if (scheduler != null) {
            // shutdownNow drops queued join refreshes. The caches are cleared afterwards, so a
            // later start begins empty.
            scheduler.shutdownNow();
            scheduler = null;
        }
        profileCache.clear();
        lastFooters.clear();
    }

    public void onPlayerJoin(ServerPlayer player) {
        // Data from an earlier session is dropped so the first footer reflects a fresh fetch. The
        // score sync still runs when the tab list is disabled.
        profileCache.remove(player.getUUID());
        lastFooters.remove(player.getUUID());
        TabListScoreboardHelper.syncPlayerScore(server, player);
        if (!TrupeConfig.TAB_LIST_ENABLED.get()) {
            return;
        }
        // With no scheduler, the default unlinked footer is sent once and no refresh follows.
        if (scheduler == null) {
            sendDefaultTabList(player);
            return;
        }
        sendLoadingTabList(player);
        // Only the UUID is captured. refreshPlayer looks the player up again, so a player who left
        // within the three seconds is skipped.
        scheduler.schedule(() -> refreshPlayer(player.getUUID()), JOIN_DELAY_SECONDS, TimeUnit.SECONDS);
    }

    public void onPlayerLeave(ServerPlayer player) {
        UUID leftId = player.getUUID();
        profileCache.remove(leftId);
        lastFooters.remove(leftId);
        if (!TrupeConfig.TAB_LIST_ENABLED.get()) {
            return;
        }
        // The header is rebuilt from server state for everyone still online, and each keeps their
        // last footer. It is queued, so it runs after the leaving player is out of the list.
        broadcastHeaderToOnline();
    }

    /**
     * Only the profile is dropped; the footer on screen stays until the next refresh fetches
     * again.
     */
    public void invalidateCache(UUID playerId) {
        profileCache.remove(playerId);
    }

    /**
     * Forces a new API fetch by discarding the cached profile before delegating to the UUID
     * overload.
     */
    public void refreshPlayer(ServerPlayer player) {
        profileCache.remove(player.getUUID());
        refreshPlayer(player.getUUID());
    }

    /**
     * Rebuilds the footer from the cached profile with fresh combat stats and makes no API call;
     * with no cached profile the unlinked footer is used. The footer is stored even if the player
     * is offline.
     */
    public void refreshCombatStats(UUID playerId) {
        server.execute(() -> {
            Component header = TabListFormatting.buildHeader(server);
            Component footer = buildFooterForPlayer(playerId, profileCache.get(playerId));
            lastFooters.put(playerId, footer);
            net.minecraft.server.level.ServerPlayer player = server.getPlayerList().getPlayer(playerId);
            // Unlike the other send paths, this one does not require the player to be alive.
            if (!canReceiveTabList(player)) {
                return;
            }
            player.connection.send(new ClientboundTabListPacket(header, footer));
        });
    }

    private void broadcastHeaderToOnline() {
        server.schedule(new TickTask(server.getTickCount(), () -> {
            Component header = TabListFormatting.buildHeader(server);
            for (net.minecraft.server.level.ServerPlayer online : server.getPlayerList().getPlayers()) {
                if (!isPlayerReady(online)) {
                    continue;
                }
                // A player with no stored footer gets an unlinked footer built from their stats.
                Component footer = lastFooters.getOrDefault(online.getUUID(),
                        TabListFormatting.buildUnlinkedFooter(loadCombatStats(online.getUUID())));
                online.connection.send(new ClientboundTabListPacket(header, footer));
            }
        }));
    }

    private void refreshPlayer(UUID playerId) {
        // No-op once the service is stopped.
        if (scheduler == null) {
            return;
        }
        String token = TrupeConfig.API_TOKEN.get();
        // Without an API token there is no fetch; the player gets the default footer, sent on the
        // server thread.
        if (token == null || token.isBlank()) {
            server.execute(() -> {
                net.minecraft.server.level.ServerPlayer player = server.getPlayerList().getPlayer(playerId);
                if (isPlayerReady(player)) {
                    sendDefaultTabList(player);
                }
            });
            return;
        }

        String playerName = null;
        // The name is read here, before the hand-off, and stays null if the player is offline; it
        // is passed to the API as is.
        net.minecraft.server.level.ServerPlayer onlinePlayer = server.getPlayerList().getPlayer(playerId);
        if (onlinePlayer != null) {
            playerName = onlinePlayer.getGameProfile().name();
        }
        String username = playerName;

        scheduler.execute(() -> {
            // The fetch blocks the scheduler thread. Its result lands in profileCache, which the
            // server-thread task below reads back.
            fetchProfile(playerId, username, token);
            server.execute(() -> {
                net.minecraft.server.level.ServerPlayer player = server.getPlayerList().getPlayer(playerId);
                // The player may have left or died while the fetch was running.
                if (!isPlayerReady(player)) {
                    return;
                }
                Component header = TabListFormatting.buildHeader(server);
                Component footer = buildFooterForPlayer(playerId, profileCache.get(playerId));
                lastFooters.put(playerId, footer);
                player.connection.send(new ClientboundTabListPacket(header, footer));
            });
        });
    }

    /**
     * Cases are chosen in this order: no cached profile gives unlinked, linked gives linked, error
     * gives error, and anything else gives unlinked. A profile that is both linked and an error
     * shows as linked.
     */
    private Component buildFooterForPlayer(UUID playerId, CachedProfile cached) {
        PlayerCombatStatsStore.CombatStats stats = loadCombatStats(playerId);
        if (cached == null) {
            return TabListFormatting.buildUnlinkedFooter(stats);
        }

        TrupeApiClient.PlayerProfile profile = cached.profile();
        if (profile.linked()) {
            return TabListFormatting.buildLinkedFooter(profile, stats);
        }
        if (profile.isError()) {
            return TabListFormatting.buildErrorFooter(stats);
        }
        return TabListFormatting.buildUnlinkedFooter(stats);
    }

    private PlayerCombatStatsStore.CombatStats loadCombatStats(UUID playerId) {
        try {
            return PlayerCombatStatsStore.read(playerId);
        } catch (SQLException ignored) {
            return PlayerCombatStatsStore.CombatStats.EMPTY;
        }
    }

    private TrupeApiClient.PlayerProfile fetchProfile(UUID playerId, String username, String token) {
        long now = System.currentTimeMillis();
        CachedProfile cached = profileCache.get(playerId);
        // A still-valid entry skips the network call. For example, a linked profile fetched at
        // 1,000,000 ms expires at 1,020,000, so a refresh at 1,015,000 reuses it.
        if (cached != null && cached.expiresAt() > now) {
            return cached.profile();
        }

        TrupeApiClient api = new TrupeApiClient(TrupeConfig.API_URL.get(), token);
        TrupeApiClient.PlayerProfile profile = api.fetchPlayerProfile(playerId, username, true);

        if (profile.isError()) {
            // Error results are cached for only 5 seconds, so the API is retried soon but not on
            // every refresh within that window.
            profileCache.put(playerId, new CachedProfile(profile, now + 5_000L));
            return profile;
        }

        // Linked profiles are kept for 20 s and unlinked ones for 2 min.
        long ttl = profile.linked() ? 20_000L : 120_000L;
        profileCache.put(playerId, new CachedProfile(profile, now + ttl));
        return profile;
    }

    private static boolean isPlayerReady(net.minecraft.server.level.ServerPlayer player) {
        // Adds an alive check to the connection checks.
        return canReceiveTabList(player) && player.isAlive();
    }

    private static boolean canReceiveTabList(net.minecraft.server.level.ServerPlayer player) {
        // The null check covers lookups for players who are already offline.
        return player != null && !player.hasDisconnected() && player.connection != null;
    }

    private void sendDefaultTabList(net.minecraft.server.level.ServerPlayer player) {
        if (!isPlayerReady(player)) {
            return;
        }
        Component footer = TabListFormatting.buildUnlinkedFooter(loadCombatStats(player.getUUID()));
        lastFooters.put(player.getUUID(), footer);
        player.connection.send(new ClientboundTabListPacket(
                TabListFormatting.buildHeader(server),
                footer));
    }

    private void sendLoadingTabList(net.minecraft.server.level.ServerPlayer player) {
        if (!isPlayerReady(player)) {
            return;
        }
        Component footer = TabListFormatting.buildLoadingFooter(loadCombatStats(player.getUUID()));
        // Stored so that a header broadcast arriving before the fetch finishes keeps showing the
        // loading footer.
        lastFooters.put(player.getUUID(), footer);
        player.connection.send(new ClientboundTabListPacket(
                TabListFormatting.buildHeader(server),
                footer));
    }
}
