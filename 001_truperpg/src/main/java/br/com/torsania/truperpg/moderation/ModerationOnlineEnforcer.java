/*
 * Scans the players online on a dedicated server against the site's ban check and kicks any that
 * are banned. A scan copies the player list and walks it on a virtual thread, calling checkBan
 * once per player. Each kick is handed back to the server thread through server.execute, where
 * ModerationService.disconnectBanned runs. The SCANNING flag allows one scan at a time: a call
 * made while a scan is running returns at once instead of queueing.
 */
package br.com.torsania.truperpg.moderation;

import br.com.torsania.truperpg.TrupeConfig;
import br.com.torsania.truperpg.TrupeServerMode;
import br.com.torsania.truperpg.api.TrupeApiClient;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public final class ModerationOnlineEnforcer {
    /**
     * True while a scan thread is running. compareAndSet sets it before the thread starts, and the
     * finally block clears it, so an exception thrown by checkBan still lets the next scan start.
     */
    private static final AtomicBoolean SCANNING = new AtomicBoolean(false);

    private ModerationOnlineEnforcer() {
    }

    public static void scanOnlinePlayers(MinecraftServer server) {
        if (server == null || TrupeServerMode.isIntegrated(server)) {
            return;
        }
        String token = TrupeConfig.API_TOKEN.get();
        if (token == null || token.isBlank()) {
            return;
        }
        // Snapshot, since the scan runs off the server thread while players join and leave
        List<ServerPlayer> players = new ArrayList<>(server.getPlayerList().getPlayers());
        if (players.isEmpty()) {
            return;
        }
        // The list is copied before the flag is taken, so an empty server returns without ever
        // touching SCANNING.
        if (!SCANNING.compareAndSet(false, true)) {
            return;
        }
        Thread.startVirtualThread(() -> {
            try {
                TrupeApiClient api = new TrupeApiClient(TrupeConfig.API_URL.get(), token);
                for (ServerPlayer player : players) {
                    if (player == null || player.hasDisconnected() || player.getGameProfile() == null) {
                        continue;
                    }
                    String username = player.getGameProfile().name();
                    TrupeApiClient.BanCheckResult ban = api.checkBan(username, player.getUUID());
                    if (ban != null && ban.banned()) {
                        // The kick is posted to the server thread, and disconnectBanned checks
                        // hasDisconnected again there, because the player may leave between the
                        // API answer and the task running.
                        server.execute(() -> ModerationService.disconnectBanned(player, ban));
                    }
                }
            } finally {
                SCANNING.set(false);
            }
        });
    }
}
