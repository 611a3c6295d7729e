/*
 * Keeps the local player's phasing movement abilities in step with whether the intangivel ability
 * is engaged on the client. The pre-tick handler reapplies them every tick while the ability is
 * engaged and sets applied. The post-tick handler clears them once, on the first tick after
 * disengagement. The flag stops it from clearing abilities that this class never applied.
 */
package br.com.torsania.truperpg.client.playerclass;

import br.com.torsania.truperpg.playerclass.DeadPathIntangiblePhasing;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;

@EventBusSubscriber(modid = "truperpg", value = Dist.CLIENT)
public final class DeadPathIntangibleClient {
    private static boolean applied = false;

    private DeadPathIntangibleClient() {
    }

    public static boolean isPhasingActive() {
        return ClassAbilityEngagementClient.isEngaged("intangivel");
    }

    @SubscribeEvent
    public static void onClientTickPre(ClientTickEvent.Pre event) {
        LocalPlayer player = Minecraft.getInstance().player;
        // With no player the flag is dropped, so a later player is not cleared for phasing that
        // was applied to an earlier one.
        if (player == null) {
            applied = false;
            return;
        }
        if (isPhasingActive()) {
            DeadPathIntangiblePhasing.applyMovementAbilities(player);
            applied = true;
        }
    }

    @SubscribeEvent
    public static void onClientTickPost(ClientTickEvent.Post event) {
        LocalPlayer player = Minecraft.getInstance().player;
        if (player == null) {
            applied = false;
            return;
        }
        if (!isPhasingActive() && applied) {
            DeadPathIntangiblePhasing.clearMovementAbilities(player);
            applied = false;
        }
    }
}
