/*
 * Connects in-game moderation to the site's API: ban checks on join, kicks of banned players,
 * staff bans and unbans sent to the site, and player reports. Each API use builds a fresh
 * TrupeApiClient from the configured URL and token. With a null or blank token, each entry point
 * does nothing, except submitReport, which tells the reporter. Ban checks wait on a virtual thread
 * and post disconnects back with server.execute, and ban and unban sync go through the client's
 * async submit methods, while submitReport uses its API result directly on the caller's thread.
 */
package br.com.torsania.truperpg.moderation;

import br.com.torsania.truperpg.TrupeConfig;
import br.com.torsania.truperpg.TrupeNotify;
import br.com.torsania.truperpg.TrupeRpg;
import br.com.torsania.truperpg.api.TrupeApiClient;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public final class ModerationService {
    private ModerationService() {
    }

    /**
     * The username is read on the calling thread before the virtual thread starts. Only a non-null
     * banned result posts a disconnect, which is routed through the player's level to its server.
     */
    public static void checkBanOnJoin(ServerPlayer player) {
        String token = TrupeConfig.API_TOKEN.get();
        if (token == null || token.isBlank()) {
            return;
        }
        TrupeApiClient api = new TrupeApiClient(TrupeConfig.API_URL.get(), token);
        String username = player.getGameProfile().name();
        Thread.startVirtualThread(() -> {
            TrupeApiClient.BanCheckResult result = api.checkBan(username, player.getUUID());
            if (result == null || !result.banned()) {
                return;
            }
            player.level().getServer().execute(() -> disconnectBanned(player, result));
        });
    }

    /**
     * Shared kick step for the join check, the online scan and kickOnlineIfPresent. Null or
     * already disconnected players are skipped, so a late or repeated ban result does nothing.
     */
    public static void disconnectBanned(ServerPlayer player, TrupeApiClient.BanCheckResult ban) {
        if (player == null || player.hasDisconnected()) {
            return;
        }
        player.connection.disconnect(BanDisconnectMessage.build(ban));
    }

    public static void kickOnlineIfPresent(MinecraftServer server, String username, TrupeApiClient.BanCheckResult ban) {
        if (server == null || username == null || username.isBlank() || ban == null || !ban.banned()) {
            return;
        }
        ServerPlayer online = ModerationPlayerLookup.findOnline(server, username);
        if (online != null) {
            disconnectBanned(online, ban);
        }
    }

    /**
     * The IP is resolved before kickOnlineIfPresent disconnects the player, while they are still
     * in the online list. The kick uses a locally built ban result, so it does not wait for the
     * site, and the site submission comes last, asynchronously. The IP ban is added only when an
     * IP was found.
     */
    public static void applyBanFromStaff(MinecraftServer server, String username, String reason, String bannedBy) {
        String ip = ModerationBanSync.resolveOnlineIp(server, username);
        TrupeApiClient.BanCheckResult pendingBan = TrupeApiClient.BanCheckResult.banned(reason, bannedBy, null, null);
        kickOnlineIfPresent(server, username, pendingBan);
        if (ip != null) {
            ModerationBanSync.addIpBan(server, ip, bannedBy, reason);
        }
        submitBanAsync(username, reason, bannedBy, ip);
    }

    public static void submitBanAsync(String username, String reason, String bannedBy) {
        submitBanAsync(username, reason, bannedBy, null);
    }

    public static void submitBanAsync(String username, String reason, String bannedBy, String ipAddress) {
        TrupeApiClient api = createApi();
        if (api == null) {
            return;
        }
        // The callback logs only a non-null failed result; success and a null result produce no
        // log line.
        api.submitBanAsync(username, reason, bannedBy, ipAddress, result -> {
            if (result != null && !result.ok()) {
                TrupeRpg.LOGGER.warn("Falha ao sincronizar ban de {} com o site: {}", username, result.error());
            }
        });
    }

    public static void submitUnbanAsync(String username, String revokedBy) {
        TrupeApiClient api = createApi();
        if (api == null) {
            return;
        }
        api.submitUnbanAsync(username, revokedBy, result -> {
            if (result != null && !result.ok()) {
                TrupeRpg.LOGGER.warn("Falha ao sincronizar unban de {} com o site: {}", username, result.error());
            }
        });
    }

    /**
     * Returns 1 only when the site accepted the report and 0 otherwise; each outcome, including a
     * missing token, is shown to the reporter on the action bar.
     */
    public static int submitReport(ServerPlayer reporter, String reportedUsername, String reason) {
        TrupeApiClient api = createApi();
        if (api == null) {
            TrupeNotify.actionBar(reporter, "Mod nao configurado: defina apiToken em truperpg-server.toml");
            return 0;
        }
        // The reported player's UUID is passed as null, so only the typed username identifies
        // them, while the reporter is sent with both name and UUID.
        TrupeApiClient.ModerationActionResult result = api.submitReport(
                reportedUsername,
                null,
                reporter.getGameProfile().name(),
                reporter.getUUID(),
                reason);
        if (result == null) {
            TrupeNotify.actionBar(reporter, "Erro de conexao com o site.");
            return 0;
        }
        if (!result.ok()) {
            // The site's own error text is shown when present, otherwise a generic failure
            // message.
            TrupeNotify.actionBar(reporter, result.error() != null ? result.error() : "Falha ao enviar report.");
            return 0;
        }
        TrupeNotify.actionBar(reporter, "Report enviado. A equipe ira analisar.");
        return 1;
    }

    /**
     * Returns null when the token is null or blank, which each caller treats as moderation sync
     * not being configured.
     */
    private static TrupeApiClient createApi() {
        String token = TrupeConfig.API_TOKEN.get();
        if (token == null || token.isBlank()) {
            return null;
        }
        return new TrupeApiClient(TrupeConfig.API_URL.get(), token);
    }
}
