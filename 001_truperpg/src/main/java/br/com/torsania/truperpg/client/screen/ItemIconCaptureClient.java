/*
 * Runs any queued icon capture on the client after each rendered frame, by forwarding the
 * frame-end event to ItemIconCapture.processPendingFrame.
 */
package br.com.torsania.truperpg.client.screen;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderFrameEvent;

@EventBusSubscriber(modid = "truperpg", value = Dist.CLIENT)
public final class ItemIconCaptureClient {
    private ItemIconCaptureClient() {
    }

    @SubscribeEvent
    public static void onRenderFramePost(RenderFrameEvent.Post event) {
        ItemIconCapture.processPendingFrame();
    }
}
