/*
 * Hides the vanilla name tag on the client for living entities that are alive and visible, so the
 * headbar stands in for it. The local player's tag is hidden only when the camera is not first
 * person.
 */
package br.com.torsania.truperpg.client.entitynametag;

import net.minecraft.client.Minecraft;
import net.minecraft.util.TriState;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderNameTagEvent;

/**
 * Oculta nameplates vanilla no evento {@code canRender} para entidades vivas que recebem headbar.
 */
@EventBusSubscriber(modid = "truperpg", value = Dist.CLIENT)
public final class EntityHeadbarRenderer {

    private EntityHeadbarRenderer() {
    }

    /**
     * It only ever denies; for non-candidates the event is left untouched, so other handlers and
     * vanilla still decide.
     */
    @SubscribeEvent
    public static void onCanRender(RenderNameTagEvent.CanRender event) {
        if (!(event.getEntity() instanceof LivingEntity living) || !isHeadbarCandidate(living)) {
            return;
        }
        event.setCanRender(TriState.FALSE);
    }

    private static boolean isHeadbarCandidate(LivingEntity living) {
        if (!living.isAlive() || living.isInvisible()) {
            return false;
        }
        Minecraft minecraft = Minecraft.getInstance();
        // In first person the local player is not a candidate, so vanilla's own rule for that tag
        // still applies.
        if (minecraft.player != null && living == minecraft.player) {
            return !minecraft.options.getCameraType().isFirstPerson();
        }
        return true;
    }
}
