/*
 * Reacts to two player events on the server side. A dimension change applies the destination
 * world's rules. A respawn sends the player to the respawn world configured for the world they
 * respawned in.
 */
package br.com.torsania.truperpg.world;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

public final class WorldAccessHandler {
    private WorldAccessHandler() {
    }

    @SubscribeEvent
    public static void onChangedDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        // Both handlers ignore entities that are not ServerPlayer, so only server-side players are
        // handled.
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }

        String dest = WorldRegistryService.dimensionKey(player.level());
        WorldTeleportService.applyWorldRules(player, dest);
    }

    @SubscribeEvent
    public static void onRespawn(PlayerEvent.PlayerRespawnEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }

        // The world is looked up by the dimension the player is in after respawning. Nothing
        // happens when that world is unknown or has no respawn value. The value accepts any form
        // WorldDestination.parse understands, such as a world name or an "a:" anchor, and a value
        // that does not parse is skipped without any message.
        WorldRegistryService.get()
                .findWorld(WorldRegistryService.dimensionKey(player.level()))
                .ifPresent(props -> {
                    String respawn = props.respawnWorld();
                    if (respawn == null || respawn.isBlank()) {
                        return;
                    }
                    WorldDestination.parse(player.level().getServer(), WorldRegistryService.get(), respawn)
                            .ifPresent(destination -> WorldTeleportService.teleport(player, destination));
                });
    }
}
