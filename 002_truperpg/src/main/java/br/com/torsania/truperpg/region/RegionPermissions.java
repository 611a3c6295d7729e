/*
 * Decides who may manage regions and who bypasses protection, using command permission levels and
 * the server's operator list.
 */
package br.com.torsania.truperpg.region;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.permissions.Permissions;

public final class RegionPermissions {
    private RegionPermissions() {
    }

    /**
     * Any of the gamemaster, admin or owner permission levels is enough. Failing that, a player
     * source needs operator status, and a source with no player passes whenever it has a server.
     */
    public static boolean canManageRegions(CommandSourceStack source) {
        if (source.permissions().hasPermission(Permissions.COMMANDS_GAMEMASTER)
                || source.permissions().hasPermission(Permissions.COMMANDS_ADMIN)
                || source.permissions().hasPermission(Permissions.COMMANDS_OWNER)) {
            return true;
        }
        ServerPlayer player = source.getPlayer();
        if (player != null) {
            return source.getServer().getPlayerList().isOp(player.nameAndId());
        }
        return source.getServer() != null;
    }

    /**
     * Only operator status grants bypass here; a null player or a level without a server gets
     * none.
     */
    public static boolean canBypass(ServerPlayer player) {
        if (player == null) {
            return false;
        }
        if (player.level().getServer() == null) {
            return false;
        }
        return player.level().getServer().getPlayerList().isOp(player.nameAndId());
    }
}
