package br.com.torsania.truperpg.warps;

import br.com.torsania.truperpg.TrupeNotify;
import br.com.torsania.truperpg.world.WorldDestination;
import br.com.torsania.truperpg.world.WorldPermissions;
import br.com.torsania.truperpg.world.WorldRegistryService;
import br.com.torsania.truperpg.world.WorldTeleportService;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/**
 * Warps do servidor: o catalogo de warps.json, o menu e o uso de um warp (teleporte ou comando).
 */
public final class WarpService {
    private static final WarpService INSTANCE = new WarpService();

    private final WarpCatalog catalog = new WarpCatalog();
    /** Last successful warp per player, in epoch millis. Kept in memory only. */
    private final Map<UUID, Long> lastUse = new HashMap<>();

    private WarpService() {
    }

    public static WarpService get() {
        return INSTANCE;
    }

    public void start(MinecraftServer server) {
        lastUse.clear();
        catalog.load();
    }

    public WarpCatalog catalog() {
        return catalog;
    }

    public void reload() {
        catalog.load();
    }

    public void openMenu(ServerPlayer player) {
        WarpsBootstrap.open(player);
    }

    /**
     * Checks permission and cooldown, then teleports to the destination or, when it is blank, runs
     * the command as the player. The cooldown starts only when the warp succeeds.
     */
    public boolean useWarp(ServerPlayer player, WarpDefinition warp) {
        if (player == null || warp == null) {
            return false;
        }
        // There are no permission nodes here: any non-blank permission limits the warp to world
        // managers.
        if (!warp.permission().isBlank() && !WorldPermissions.canManageWorlds(player)) {
            TrupeNotify.actionBar(player, Component.translatable("message.truperpg.warps.no_permission"));
            return false;
        }
        long now = System.currentTimeMillis();
        Long last = lastUse.get(player.getUUID());
        if (last != null && warp.cooldownSeconds() > 0) {
            long remainingMs = last + warp.cooldownSeconds() * 1000L - now;
            if (remainingMs > 0) {
                TrupeNotify.actionBar(player, Component.translatable("message.truperpg.warps.cooldown",
                        (remainingMs + 999) / 1000));
                return false;
            }
        }
        MinecraftServer server = player.level().getServer();
        if (!warp.destination().isBlank()) {
            Optional<WorldDestination> parsed = WorldDestination.parse(server, WorldRegistryService.get(), warp.destination());
            if (parsed.isEmpty()) {
                TrupeNotify.actionBar(player, Component.translatable("message.truperpg.warps.invalid_destination", warp.id()));
                return false;
            }
            WorldDestination destination = parsed.get();
            if (!warp.safe()) {
                destination = new WorldDestination(destination.worldKey(), destination.x(), destination.y(), destination.z(),
                        destination.yaw(), destination.pitch(), false);
            }
            if (!WorldTeleportService.teleport(player, destination)) {
                return false;
            }
        } else if (!warp.command().isBlank()) {
            server.getCommands().performPrefixedCommand(player.createCommandSourceStack(), warp.command());
        } else {
            TrupeNotify.actionBar(player, Component.translatable("message.truperpg.warps.invalid_destination", warp.id()));
            return false;
        }
        lastUse.put(player.getUUID(), now);
        return true;
    }
}
