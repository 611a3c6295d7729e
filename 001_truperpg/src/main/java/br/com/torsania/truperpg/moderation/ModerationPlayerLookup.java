/*
 * Finds an online player by username for moderation actions: it tries the player list's own name
 * lookup first, then scans every online profile name case-insensitively. It returns null for a
 * null server, a null or blank name, or no match.
 */
package br.com.torsania.truperpg.moderation;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public final class ModerationPlayerLookup {
    private ModerationPlayerLookup() {
    }

    public static ServerPlayer findOnline(MinecraftServer server, String username) {
        if (server == null || username == null || username.isBlank()) {
            return null;
        }

        ServerPlayer exact = server.getPlayerList().getPlayerByName(username);
        if (exact != null) {
            return exact;
        }

        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            if (player == null || player.getGameProfile() == null) {
                continue;
            }
            String onlineName = player.getGameProfile().name();
            // When several online names match ignoring case, the first one in player-list order is
            // returned.
            if (onlineName != null && onlineName.equalsIgnoreCase(username)) {
                return player;
            }
        }

        return null;
    }
}
