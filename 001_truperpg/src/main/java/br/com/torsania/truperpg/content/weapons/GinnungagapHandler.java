package br.com.torsania.truperpg.content.weapons;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

/**
 * Routes left clicks with Ginnungagap to its area-destruction ability.
 */
@EventBusSubscriber(modid = "truperpg")
public final class GinnungagapHandler {

    private GinnungagapHandler() {
    }

    @SubscribeEvent
    public static void onLeftClickEmpty(PlayerInteractEvent.LeftClickEmpty event) {
        triggerDestruction(event.getEntity());
    }

    @SubscribeEvent
    public static void onLeftClickBlock(PlayerInteractEvent.LeftClickBlock event) {
        // If the ability fired, cancel the regular block interaction.
        if (triggerDestruction(event.getEntity())) {
            event.setCanceled(true);
        }
    }

    /**
     * Fires only for a server player holding Ginnungagap in the main hand, and returns whether the
     * ability ran.
     */
    private static boolean triggerDestruction(Player player) {
        if (player instanceof ServerPlayer serverPlayer && ItemGinnungagap.isGinnungagap(serverPlayer.getMainHandItem())) {
            return GinnungagapAbility.tryDestroyLookedArea(serverPlayer);
        }
        return false;
    }

    /**
     * Clears the UUID-keyed cooldown when the player leaves.
     */
    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() != null) {
            GinnungagapAbility.clearCooldown(event.getEntity().getUUID());
        }
    }
}
