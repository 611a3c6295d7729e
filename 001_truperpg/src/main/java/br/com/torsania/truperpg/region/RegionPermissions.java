/*
 * Decides who may run region commands and who skips region checks. Holding the gamemaster, admin
 * or owner permission qualifies, and so does being on the server operator list.
 */
package br.com.torsania.truperpg.region;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.permissions.Permissions;

/**
 * Verifica acesso a comandos e bypass de regioes.
 */
public final class RegionPermissions {

    private RegionPermissions() {
    }

    public static boolean canManageRegions(CommandSourceStack source) {
        if (source.permissions().hasPermission(Permissions.COMMANDS_GAMEMASTER)
            || source.permissions().hasPermission(Permissions.COMMANDS_ADMIN)
            || source.permissions().hasPermission(Permissions.COMMANDS_OWNER)) {
            return true;
        }
        // Only a player source can be checked against the operator list, so a console or command
        // block without those permissions is refused.
        if (source.getPlayer() != null) {
            return source.getServer().getPlayerList().isOp(source.getPlayer().nameAndId());
        }
        return false;
    }

    /**
     * Bypass de regioes para jogadores com permissao "gamemaster"/"admin"/"owner"
     * ou que sejam OP do vanilla.
     */
    public static boolean canBypass(ServerPlayer player) {
        // With no player there is nothing to bypass, so region rules apply.
        if (player == null) {
            return false;
        }
        return player.permissions().hasPermission(Permissions.COMMANDS_GAMEMASTER)
            || player.permissions().hasPermission(Permissions.COMMANDS_ADMIN)
            || player.permissions().hasPermission(Permissions.COMMANDS_OWNER)
            || player.level().getServer().getPlayerList().isOp(player.nameAndId());
    }
}
