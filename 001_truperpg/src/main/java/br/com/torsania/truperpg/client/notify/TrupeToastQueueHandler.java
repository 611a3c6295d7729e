/*
 * Routes NeoForge client events into TrupeToastQueue. Toast additions are cancelled and queued
 * unless the queue is adding its own toast, and each unpaused client tick advances the queue.
 * Logging out empties the queue.
 */
package br.com.torsania.truperpg.client.notify;

import net.minecraft.client.Minecraft;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.ToastAddEvent;

@EventBusSubscriber(value = Dist.CLIENT, modid = "truperpg")
public final class TrupeToastQueueHandler {
    private TrupeToastQueueHandler() {
    }

    @SubscribeEvent
    public static void onToastAdd(ToastAddEvent event) {
        if (!TrupeToastQueue.shouldIntercept()) {
            return;
        }

        // The manager never sees the toast directly. The queue re-adds it later wrapped, with the
        // bypass flag set so it is not captured again.
        event.setCanceled(true);
        TrupeToastQueue.enqueue(event.getToast());
    }

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        Minecraft minecraft = Minecraft.getInstance();
        // The queue is not ticked while paused, so no new toast starts then.
        if (minecraft == null || minecraft.isPaused()) {
            return;
        }
        TrupeToastQueue.tick(minecraft.getToastManager());
    }

    @SubscribeEvent
    public static void onLogout(ClientPlayerNetworkEvent.LoggingOut event) {
        TrupeToastQueue.clear();
    }
}
