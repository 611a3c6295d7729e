/*
 * Decides who may manage worlds, teleport other players and enter a given world. A gamemaster,
 * admin or owner permission, or operator status, counts as management. Managers may enter any
 * world. Anyone else may enter unless the registry finds the world and marks it hidden.
 */
package br.com.torsania.truperpg.world;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.permissions.Permissions;

public final class WorldPermissions {
	private WorldPermissions() {
	}

	public static boolean canManageWorlds(CommandSourceStack source) {
		if (source.permissions().hasPermission(Permissions.COMMANDS_GAMEMASTER)
				|| source.permissions().hasPermission(Permissions.COMMANDS_ADMIN)
				|| source.permissions().hasPermission(Permissions.COMMANDS_OWNER)) {
			return true;
		}
		// A source with no player, and no permission from the check above, gets false.
		if (source.getPlayer() != null) {
			return source.getServer().getPlayerList().isOp(source.getPlayer().nameAndId());
		}
		return false;
	}

	public static boolean canManageWorlds(ServerPlayer player) {
		if (player == null) {
			return false;
		}
		return player.permissions().hasPermission(Permissions.COMMANDS_GAMEMASTER)
				|| player.permissions().hasPermission(Permissions.COMMANDS_ADMIN)
				|| player.permissions().hasPermission(Permissions.COMMANDS_OWNER)
				|| player.level().getServer().getPlayerList().isOp(player.nameAndId());
	}

	public static boolean canTeleportOthers(CommandSourceStack source) {
		return canManageWorlds(source);
	}

	public static boolean canAccess(ServerPlayer player, String worldKey) {
		if (player == null || worldKey == null) {
			return false;
		}
		if (canManageWorlds(player)) {
			return true;
		}
		// A key the registry cannot match gives true, so only a found world that is marked hidden
		// turns a non-manager away.
		return WorldRegistryService.get().findWorld(worldKey).map(props -> !props.hidden()).orElse(true);
	}
}
