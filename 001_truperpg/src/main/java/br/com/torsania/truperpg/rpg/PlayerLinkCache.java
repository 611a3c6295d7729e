/*
 * Keeps each player's API profile in memory with an expiry, so checks on the server thread read
 * the map instead of calling the API. Stale or missing entries trigger a refresh on a virtual
 * thread, and REFRESHING prevents more than one concurrent refresh per player. fetchAndCache is
 * the single path that calls the API and writes CACHE, with the lifetime chosen by the result: 20
 * s when linked, 120 s when unlinked, 5 s on error. resolveBlocking does the same fetch on the
 * calling thread.
 */
package br.com.torsania.truperpg.rpg;

import br.com.torsania.truperpg.TrupeConfig;
import br.com.torsania.truperpg.TrupeServerMode;
import br.com.torsania.truperpg.api.TrupeApiClient;

import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.level.ServerPlayer;

/**
 * Cache de {@link TrupeApiClient.PlayerProfile} por jogador.
 */
public final class PlayerLinkCache {
    /**
     * Linked profiles expire sooner than unlinked ones. A short error lifetime lets a failed
     * lookup be retried within seconds.
     */
    private static final long LINKED_TTL_MS = 20_000L;
    private static final long UNLINKED_TTL_MS = 120_000L;
    private static final long ERROR_TTL_MS = 5_000L;

    private static final Map<UUID, CachedProfile> CACHE = new ConcurrentHashMap<>();
    /**
     * Holds the UUIDs whose async refresh is in flight. add returning false is what stops
     * duplicate refresh threads.
     */
    private static final Set<UUID> REFRESHING = ConcurrentHashMap.newKeySet();

    private record CachedProfile(TrupeApiClient.PlayerProfile profile, long expiresAt) {
    }

    private PlayerLinkCache() {
    }

    /**
     * Only the cached profile is dropped. A refresh already running can still store a new entry
     * afterwards.
     */
    public static void invalidate(UUID playerId) {
        if (playerId != null) {
            CACHE.remove(playerId);
        }
    }

    /**
     * Retorna o ultimo perfil em cache sem bloquear a thread principal.
     * Dispara refresh assincrono quando o cache expirou ou nao existe.
     */
    public static TrupeApiClient.PlayerProfile resolve(ServerPlayer player) {
        if (player == null) {
            return TrupeApiClient.PlayerProfile.unlinked();
        }

        String token = TrupeConfig.API_TOKEN.get();
        if (token == null || token.isBlank()) {
            // A missing token yields an error profile without touching the cache or starting a
            // fetch.
            return TrupeApiClient.PlayerProfile.error();
        }

        UUID playerId = player.getUUID();
        long now = System.currentTimeMillis();
        CachedProfile cached = CACHE.get(playerId);
        if (cached != null && cached.expiresAt() > now) {
            return cached.profile();
        }

        // An expired entry is still returned, stale, while the refresh runs. The caller sees the
        // new profile on a later call.
        if (cached != null) {
            scheduleAsyncRefresh(player, token);
            return cached.profile();
        }

        scheduleAsyncRefresh(player, token);
        // With nothing cached yet, the player is reported as unlinked until the first refresh
        // completes.
        return TrupeApiClient.PlayerProfile.unlinked();
    }

    /**
     * Consulta sincronamente quando o cache expirou. NAO use no tick do servidor.
     */
    public static TrupeApiClient.PlayerProfile resolveBlocking(ServerPlayer player) {
        if (player == null) {
            return TrupeApiClient.PlayerProfile.unlinked();
        }

        String token = TrupeConfig.API_TOKEN.get();
        if (token == null || token.isBlank()) {
            return TrupeApiClient.PlayerProfile.error();
        }

        UUID playerId = player.getUUID();
        long now = System.currentTimeMillis();
        CachedProfile cached = CACHE.get(playerId);
        if (cached != null && cached.expiresAt() > now) {
            return cached.profile();
        }

        // Expired or absent entries are fetched on the calling thread. REFRESHING is not
        // consulted, so this can overlap an async refresh for the same player, and the later put
        // wins.
        return fetchAndCache(player, token);
    }

    private static void scheduleAsyncRefresh(ServerPlayer player, String token) {
        UUID playerId = player.getUUID();
        if (!REFRESHING.add(playerId)) {
            return;
        }

        Thread.startVirtualThread(() -> {
            try {
                fetchAndCache(player, token);
            } finally {
                REFRESHING.remove(playerId);
            }
        });
    }

    private static TrupeApiClient.PlayerProfile fetchAndCache(ServerPlayer player, String token) {
        UUID playerId = player.getUUID();
        // The expiry is measured from before the request, so slow responses do not extend an
        // entry's lifetime.
        long now = System.currentTimeMillis();
        TrupeApiClient api = TrupeApiClient.forServer(TrupeServerMode.serverOf(player), token);

        TrupeApiClient.PlayerProfile profile = api.fetchPlayerProfile(playerId, player.getGameProfile().name(), true);
        if (profile.isError()) {
            CACHE.put(playerId, new CachedProfile(profile, now + ERROR_TTL_MS));
            return profile;
        }

        long ttl = profile.linked() ? LINKED_TTL_MS : UNLINKED_TTL_MS;
        CACHE.put(playerId, new CachedProfile(profile, now + ttl));
        return profile;
    }

    public static boolean isLinked(ServerPlayer player) {
        if (player == null) {
            return false;
        }
        UUID playerId = player.getUUID();
        CachedProfile cached = CACHE.get(playerId);
        if (cached != null) {
            // Any cached entry counts here, expired or not, and no refresh is scheduled for an
            // expired one.
            return cached.profile().linked();
        }
        // With nothing cached, a refresh is started and false is returned for now.
        scheduleAsyncRefresh(player, TrupeConfig.API_TOKEN.get());
        return false;
    }
}
