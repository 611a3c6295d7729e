/*
 * Moves a player to a WorldDestination and then applies the target world's game mode and flight
 * rules. The steps run in order: resolve the level, check access, optionally search for a safe
 * position, teleport, apply rules. A missing world is therefore reported before a denied one. Each
 * outcome sends an action-bar message.
 */
package br.com.torsania.truperpg.world;

import br.com.torsania.truperpg.TrupeNotify;

import java.util.Optional;
import java.util.Set;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;

public final class WorldTeleportService {
	private WorldTeleportService() {
	}

	public static boolean teleport(ServerPlayer player, WorldDestination destination) {
		if (player == null || destination == null) {
			return false;
		}
		ServerLevel targetLevel = destination.resolveLevel(player.level().getServer(), WorldRegistryService.get());
		if (targetLevel == null) {
			TrupeNotify.actionBar(player, Component.translatable("message.truperpg.world.not_found").getString());
			return false;
		}
		if (!WorldPermissions.canAccess(player, destination.worldKey())) {
			TrupeNotify.actionBar(player, Component.translatable("message.truperpg.world.no_access").getString());
			return false;
		}

		Vec3 position = destination.position();
		if (destination.safe()) {
			// If no safe spot is found, the requested position is used unchanged.
			position = SafeTeleportHelper.findSafePosition(targetLevel, position.x, position.y, position.z)
					.orElse(position);
		}

		player.teleportTo(
				targetLevel,
				position.x,
				position.y,
				position.z,
				Set.of(),
				destination.yaw(),
				destination.pitch(),
				true);
		applyWorldRules(player, destination.worldKey());
		TrupeNotify.actionBar(player, Component.translatable("message.truperpg.world.teleported", destination.worldKey()).getString());
		return true;
	}

	public static void applyWorldRules(ServerPlayer player, String worldKey) {
		Optional<TrupeWorldProperties> props = WorldRegistryService.get().findWorld(worldKey);
		if (props.isEmpty()) {
			return;
		}
		TrupeWorldProperties world = props.get();
		// The world's game mode is forced on players without manage permission; managers keep theirs.
		if (world.gameMode() != null && !WorldPermissions.canManageWorlds(player)) {
			player.setGameMode(world.gameMode());
		}
		// Recomputed on each call, so leaving a flight world takes flight away, except in creative
		// or spectator. onUpdateAbilities then sends the new abilities to the client.
		player.getAbilities().mayfly = world.allowFlight() || player.isCreative() || player.isSpectator();
		player.onUpdateAbilities();
	}
}
