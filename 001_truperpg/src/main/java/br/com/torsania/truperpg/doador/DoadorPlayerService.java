/*
 * Keeps a per-player cache of active Doador info fetched from the Trupe API and delivers pending
 * Doador grants to online players. Blocking API calls run on one daemon worker thread, while name
 * tags, messages and tab-list refreshes are applied back on the server thread through
 * server.execute. start must run before joins are handled, because onPlayerJoin and
 * refreshAfterGrant do nothing while the worker is null, and stop discards queued work and clears
 * all state. On join the worker first loads the profile and then fetches pending grants, and this
 * order holds because the executor has a single thread.
 */
package br.com.torsania.truperpg.doador;

import br.com.torsania.truperpg.TrupeConfig;
import br.com.torsania.truperpg.TrupeNotify;
import br.com.torsania.truperpg.TrupeRpg;
import br.com.torsania.truperpg.api.TrupeApiClient;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/**
 * Cache de status Doador + concessões pendentes (site → RPG). Tudo via API.
 */
public final class DoadorPlayerService {
    private final MinecraftServer server;
    /**
     * Holds only entries that were active when stored, so a player with no active plan has no key
     * here.
     */
    private final Map<UUID, TrupeApiClient.DoadorInfo> doadorCache = new ConcurrentHashMap<>();
    /**
     * Marks UUIDs whose profile fetch has finished, which lets getDoador tell "not loaded yet"
     * apart from "loaded, no donor"; both cases return null.
     */
    private final Set<UUID> profileLoaded = ConcurrentHashMap.newKeySet();
    /**
     * Null means the service is stopped or was never started, and both the lifecycle methods and
     * the grant path test for it.
     */
    private ExecutorService worker;

    public DoadorPlayerService(MinecraftServer server) {
        this.server = server;
    }

    public void start() {
        // Repeated calls keep the existing worker.
        if (worker != null) {
            return;
        }
        worker = Executors.newSingleThreadExecutor(r -> {
            Thread t = new Thread(r, "trupe-doador-join");
            // The daemon flag means a worker that is never stopped does not keep the JVM alive.
            t.setDaemon(true);
            return t;
        });
    }

    public void stop() {
        if (worker != null) {
            // shutdownNow drops queued loads and interrupts a running one, and the caches are
            // cleared afterwards so no stale entry survives a restart.
            worker.shutdownNow();
            worker = null;
        }
        doadorCache.clear();
        profileLoaded.clear();
    }

    public void onPlayerJoin(ServerPlayer player) {
        if (worker == null) {
            return;
        }
        UUID uuid = player.getUUID();
        // State from an earlier session is dropped first, so getDoador returns null until this
        // session's fetch completes.
        doadorCache.remove(uuid);
        profileLoaded.remove(uuid);

        worker.execute(() -> loadPlayerOnJoin(uuid, player.getGameProfile().name()));
    }

    public void onPlayerLeave(ServerPlayer player) {
        UUID uuid = player.getUUID();
        doadorCache.remove(uuid);
        profileLoaded.remove(uuid);
        // The custom name is changed on the server thread.
        server.execute(() -> clearNameTag(player));
    }

    /**
     * Returns null when the player is null, the profile has not loaded yet, or the player has no
     * active Doador entry.
     */
    public TrupeApiClient.DoadorInfo getDoador(ServerPlayer player) {
        if (player == null || !profileLoaded.contains(player.getUUID())) {
            return null;
        }
        return doadorCache.get(player.getUUID());
    }

    public void refreshAfterGrant(ServerPlayer player) {
        if (worker == null || player == null) {
            return;
        }
        UUID uuid = player.getUUID();
        // quiet=true suppresses the "ativo" action-bar notice and is also passed on to the profile
        // fetch.
        worker.execute(() -> loadProfile(uuid, player.getGameProfile().name(), true));
    }

    private void loadPlayerOnJoin(UUID uuid, String username) {
        loadProfile(uuid, username, false);
        processPendingGrantsForPlayer(uuid, username);
    }

    private void loadProfile(UUID uuid, String username, boolean quiet) {
        String token = TrupeConfig.API_TOKEN.get();
        // Without a token nothing is fetched and the UUID is not marked as loaded, so getDoador
        // keeps returning null.
        if (token == null || token.isBlank()) {
            return;
        }
        TrupeApiClient api = new TrupeApiClient(TrupeConfig.API_URL.get(), token);
        TrupeApiClient.PlayerProfile profile = api.fetchPlayerProfile(uuid, username, quiet);
        // Only a linked profile with a non-null, active doador counts, and any other result
        // removes the cached entry.
        TrupeApiClient.DoadorInfo doador = profile != null && profile.linked() && profile.doador() != null
                && profile.doador().active() ? profile.doador() : null;

        if (doador != null) {
            doadorCache.put(uuid, doador);
        } else {
            doadorCache.remove(uuid);
        }
        // The UUID is marked loaded even when the fetch returned null, so a failed fetch reads as
        // "no donor".
        profileLoaded.add(uuid);

        server.execute(() -> {
            // The player is looked up again by UUID because they may have left while the fetch
            // ran.
            ServerPlayer target = server.getPlayerList().getPlayer(uuid);
            if (target == null || target.hasDisconnected()) {
                return;
            }
            applyNameTag(target, doador);
            if (doador != null && !quiet) {
                TrupeNotify.actionBar(target, "Doador " + doador.label() + " ativo");
            }
            // Invalidates the tab list's entry for this UUID, then refreshes that player's row.
            if (TrupeRpg.getTabListService() != null) {
                TrupeRpg.getTabListService().invalidateCache(uuid);
                TrupeRpg.getTabListService().refreshPlayer(target);
            }
        });
    }

    private void processPendingGrantsForPlayer(UUID uuid, String username) {
        String token = TrupeConfig.API_TOKEN.get();
        if (token == null || token.isBlank()) {
            return;
        }
        TrupeApiClient api = new TrupeApiClient(TrupeConfig.API_URL.get(), token);
        List<TrupeApiClient.PendingDoadorGrant> grants =
                api.fetchPendingDoadorGrantsForPlayer(uuid, username);
        if (grants.isEmpty()) {
            return;
        }
        for (TrupeApiClient.PendingDoadorGrant grant : grants) {
            // Each grant's player lookup runs in its own server-thread task, and all of them share
            // one client.
            server.execute(() -> deliverGrant(api, grant));
        }
    }

    private void deliverGrant(TrupeApiClient api, TrupeApiClient.PendingDoadorGrant grant) {
        ServerPlayer target = findOnlinePlayer(grant.minecraftUuid(), grant.minecraftUsername());
        // A null worker means the service stopped after the grants were fetched, and in that case
        // the grant is left unacknowledged.
        if (target == null || worker == null) {
            return;
        }

        UUID targetId = target.getUUID();
        TrupeApiClient.DoadorInfo doador = grant.doadorInfo();
        // The acknowledgement is a blocking API call, so it runs on the worker thread and the grant
        // is applied back on the server thread.
        worker.execute(() -> {
            // A missing or inactive grant is acknowledged but not applied, and the result of the
            // acknowledgement is ignored.
            if (doador == null || !doador.active()) {
                api.ackDoadorGrant(grant.id(), targetId);
                return;
            }

            // When the acknowledgement fails, the grant is not applied and only a warning is
            // logged.
            if (!api.ackDoadorGrant(grant.id(), targetId)) {
                TrupeRpg.LOGGER.warn("Falha ao confirmar concessao Doador {} para {} — tentara no proximo login.",
                        grant.id(), target.getGameProfile().name());
                return;
            }
            server.execute(() -> applyGrant(target, grant, doador));
        });
    }

    private void applyGrant(ServerPlayer target, TrupeApiClient.PendingDoadorGrant grant,
            TrupeApiClient.DoadorInfo doador) {
        // The player may have left while the acknowledgement ran.
        if (target.hasDisconnected()) {
            return;
        }
        UUID targetId = target.getUUID();
        // Overwrites any cached entry with the granted info, replacing what the join-time profile
        // load stored.
        doadorCache.put(targetId, doador);
        applyNameTag(target, doador);

        MutableComponent msg = Component.literal("Voce recebeu ");
        msg.append(DoadorFormatting.buildChatPrefix(doador));
        // grant.extended() selects the renewal wording; otherwise the message says the tag is
        // already active.
        msg.append(Component.literal(grant.extended() ? " (renovado)!" : "! Sua tag ja esta ativa."));
        target.sendSystemMessage(msg);
        TrupeNotify.actionBar(target, "Doador " + doador.label() + " ativo");

        TrupeRpg.LOGGER.debug("Doador {} entregue in-game para {}", doador.label(), target.getGameProfile().name());

        if (TrupeRpg.getTabListService() != null) {
            TrupeRpg.getTabListService().invalidateCache(targetId);
            TrupeRpg.getTabListService().refreshPlayer(target);
        }
    }

    private static void applyNameTag(ServerPlayer player, TrupeApiClient.DoadorInfo doador) {
        String name = player.getGameProfile().name();
        if (doador != null && doador.active()) {
            // The custom name becomes "<badge> <name>" and is shown above the player.
            player.setCustomName(DoadorFormatting.buildNameTag(doador, name));
            player.setCustomNameVisible(true);
        } else {
            clearNameTag(player);
        }
    }

    private static void clearNameTag(ServerPlayer player) {
        player.setCustomName(null);
        player.setCustomNameVisible(false);
    }

    private static boolean matchesPlayer(
            TrupeApiClient.PendingDoadorGrant grant,
            UUID playerId,
            String playerName
    ) {
        UUID grantUuid = parseUuid(grant.minecraftUuid());
        if (grantUuid != null && grantUuid.equals(playerId)) {
            return true;
        }
        if (playerName != null && grant.minecraftUsername() != null) {
            return playerName.equalsIgnoreCase(grant.minecraftUsername().trim());
        }
        return false;
    }

    private ServerPlayer findOnlinePlayer(String minecraftUuid, String minecraftUsername) {
        // The lookup tries the UUID first, and the username is used only when the UUID is missing,
        // unparsable or not online.
        UUID uuid = parseUuid(minecraftUuid);
        if (uuid != null) {
            ServerPlayer byUuid = server.getPlayerList().getPlayer(uuid);
            if (byUuid != null) {
                return byUuid;
            }
        }
        if (minecraftUsername == null || minecraftUsername.isBlank()) {
            return null;
        }
        return server.getPlayerList().getPlayerByName(minecraftUsername);
    }

    private static UUID parseUuid(String raw) {
        if (raw == null || raw.isBlank()) {
            return null;
        }
        try {
            String normalized = raw.trim();
            // A 32-character value without dashes is reformatted as 8-4-4-4-12, so
            // "0123456789abcdef0123456789abcdef" becomes "01234567-89ab-cdef-0123-456789abcdef".
            // Non-hex input is left as it is and then fails parsing.
            if (normalized.length() == 32 && !normalized.contains("-")) {
                normalized = normalized.replaceFirst(
                        "([0-9a-fA-F]{8})([0-9a-fA-F]{4})([0-9a-fA-F]{4})([0-9a-fA-F]{4})([0-9a-fA-F]{12})",
                        "$1-$2-$3-$4-$5"
                );
            }
            return UUID.fromString(normalized);
        } catch (IllegalArgumentException ignored) {
            return null;
        }
    }
}
