/*
 * Moves players between server levels and keeps their abilities in line with per-world settings
 * read from WorldRegistryService.get(). teleport resolves the destination level, checks access,
 * optionally looks for a safe spot and moves the player. It then applies flight and build
 * abilities and runs DimensionPlayerSync. applyGameModeToWorld pushes a world's configured game
 * mode onto the players standing in that world.
 */
package br.com.torsania.truperpg.world;

import br.com.torsania.truperpg.TrupeNotify;

import java.util.Optional;
import java.util.Set;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;

public final class WorldTeleportService {
    private WorldTeleportService() {
    }

    public static boolean teleport(ServerPlayer player, WorldDestination destination) {
        return teleport(player, destination, true);
    }

    public static boolean teleport(ServerPlayer player, WorldDestination destination, boolean notify) {
        if (player == null || destination == null) {
            return false;
        }
        // If the level cannot be resolved or access is denied, the player is notified and the
        // method returns false before any movement happens.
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
        // When no safe position is found, the requested position is used unchanged.
        if (destination.safe()) {
            position = SafeTeleportHelper.findSafePosition(targetLevel, position.x, position.y, position.z)
                .orElse(position);
        }
        player.teleportTo(targetLevel, position.x, position.y, position.z, Set.of(), destination.yaw(), destination.pitch(), true);
        // Runs after teleportTo, so abilities are set for the player in the new world, before the
        // sync and the message.
        applyWorldRules(player, destination.worldKey());
        DimensionPlayerSync.afterTeleport(player, targetLevel);
        if (notify) {
            TrupeNotify.actionBar(player, Component.translatable("message.truperpg.world.teleported", destination.worldKey()).getString());
        }
        return true;
    }

    public static void applyWorldRules(ServerPlayer player, String worldKey) {
        refreshBuildAbilities(player);
        Optional<TrupeWorldProperties> props = WorldRegistryService.get().findWorld(worldKey);
        if (props.isEmpty()) {
            player.onUpdateAbilities();
            return;
        }
        TrupeWorldProperties world = props.get();
        // Flight is allowed by the world setting, or always for creative and spectator players.
        // onUpdateAbilities then sends the changed abilities to the client.
        player.getAbilities().mayfly = world.allowFlight() || player.isCreative() || player.isSpectator();
        player.onUpdateAbilities();
    }

    public static void refreshBuildAbilities(ServerPlayer player) {
        // Only the creative branch sets invulnerable. The spectator and default branches leave
        // invulnerable and mayfly as they are, and mayfly is handled by applyWorldRules.
        if (player.isCreative()) {
            player.getAbilities().mayBuild = true;
            player.getAbilities().instabuild = true;
            player.getAbilities().invulnerable = true;
            return;
        }
        if (player.isSpectator()) {
            player.getAbilities().mayBuild = false;
            player.getAbilities().instabuild = false;
            return;
        }
        player.getAbilities().mayBuild = true;
        player.getAbilities().instabuild = false;
    }

    public static void applyGameModeToWorld(MinecraftServer server, TrupeWorldProperties world) {
        if (world == null || world.gameMode() == null) {
            return;
        }
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            // Players are matched by comparing their level's dimension key with the world key,
            // ignoring case. Players who can manage worlds keep their own game mode.
            if (!WorldRegistryService.dimensionKey(player.level()).equalsIgnoreCase(world.worldKey())) {
                continue;
            }
            if (WorldPermissions.canManageWorlds(player)) {
                continue;
            }
            player.setGameMode(world.gameMode());
        }
    }
}
