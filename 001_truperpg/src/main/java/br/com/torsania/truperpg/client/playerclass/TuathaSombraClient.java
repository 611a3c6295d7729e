/*
 * Mirrors the tuatha sombra stealth on the local player at each client pre-tick. While the ability
 * is engaged, the stealth is applied again every tick. Otherwise it is cleared only when the
 * player still carries an active sombra effect, so the clear runs only while that effect is
 * present.
 */
package br.com.torsania.truperpg.client.playerclass;

import br.com.torsania.truperpg.playerclass.TuathaSombraStealth;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;

@EventBusSubscriber(modid = "truperpg", value = Dist.CLIENT)
public final class TuathaSombraClient {
    private static final String SOMBRA_ID = "elfos-tuatha_sombra";

    private TuathaSombraClient() {
    }

    private static boolean isEngaged() {
        return ClassAbilityEngagementClient.isEngaged(SOMBRA_ID);
    }

    @SubscribeEvent
    public static void onClientTickPre(ClientTickEvent.Pre event) {
        LocalPlayer player = Minecraft.getInstance().player;
        if (player == null) {
            return;
        }
        if (isEngaged()) {
            TuathaSombraStealth.apply(player);
        } else if (TuathaSombraStealth.hasActiveSombraEffect(player)) {
            TuathaSombraStealth.clear(player);
        }
    }
}
