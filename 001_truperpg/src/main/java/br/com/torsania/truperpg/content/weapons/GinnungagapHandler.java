/*
 * Routes left clicks made with the Ginnungagap to GinnungagapAbility on the server. Clicks on
 * empty air are forwarded from the client as a payload, and handleLeftClickEmpty replays them on
 * the server. Clicks on blocks go straight to triggerDestruction. Logging out clears the player's
 * cooldown.
 */
package br.com.torsania.truperpg.content.weapons;

import br.com.torsania.truperpg.network.TrupePayloads;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;

@EventBusSubscriber(modid = "truperpg")
public final class GinnungagapHandler {

    private GinnungagapHandler() {
    }

    /**
     * NeoForge fires this on the client only, and the server never learns of the click, so the
     * client sends it and the server runs the ability for the sender.
     */
    @SubscribeEvent
    public static void onLeftClickEmpty(PlayerInteractEvent.LeftClickEmpty event) {
        // This checks the stack carried by the event. The payload itself carries no data, so the
        // server checks the main hand again before acting.
        if (ItemGinnungagap.isGinnungagap(event.getItemStack())) {
            ClientPacketDistributor.sendToServer(TrupePayloads.GinnungagapLeftClickEmptyPayload.INSTANCE);
        }
    }

    public static void handleLeftClickEmpty(TrupePayloads.GinnungagapLeftClickEmptyPayload payload, IPayloadContext context) {
        // enqueueWork moves the ability onto the main game thread, because payload handlers may
        // run on the network thread.
        context.enqueueWork(() -> triggerDestruction(context.player()));
    }

    @SubscribeEvent
    public static void onLeftClickBlock(PlayerInteractEvent.LeftClickBlock event) {
        // If the ability fired, cancel the regular block interaction.
        if (triggerDestruction(event.getEntity())) {
            event.setCanceled(true);
        }
    }

    private static boolean triggerDestruction(Player player) {
        // On the client the ServerPlayer check fails, so this returns false and leaves client-side
        // block clicks uncancelled. On the server it runs only when the main hand holds the
        // Ginnungagap.
        if (player instanceof ServerPlayer serverPlayer && ItemGinnungagap.isGinnungagap(serverPlayer.getMainHandItem())) {
            // Whatever tryDestroyLookedArea returns is passed back to onLeftClickBlock and decides
            // whether the click is cancelled.
            return GinnungagapAbility.tryDestroyLookedArea(serverPlayer);
        }
        return false;
    }

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() != null) {
            // Clears the cooldown GinnungagapAbility keeps for this player's UUID, so it does not
            // outlive the session.
            GinnungagapAbility.clearCooldown(event.getEntity().getUUID());
        }
    }
}
