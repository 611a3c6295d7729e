/*
 * Declares the P key mapping for the phone and toggles the phone screen after each client tick. A
 * press closes an open phone, or opens one when no screen or only an in-game UI screen is showing.
 * Presses with no player, or under any other screen, are ignored.
 */
package br.com.torsania.truperpg.client.phone;

import br.com.torsania.truperpg.client.TrupeKeyBindings;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;

@EventBusSubscriber(modid = "truperpg", value = Dist.CLIENT)
public final class TrupePhoneKeys {
    public static final KeyMapping OPEN_PHONE = new KeyMapping(
        "key.truperpg.phone",
        InputConstants.Type.KEYSYM,
        InputConstants.KEY_P,
        TrupeKeyBindings.TRUPE_MOD
    );

    private TrupePhoneKeys() {
    }

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        Minecraft minecraft = Minecraft.getInstance();
        // Loops over every queued click, so each press made between ticks is handled, and ignored
        // presses are still consumed.
        while (OPEN_PHONE.consumeClick()) {
            if (minecraft.player == null) {
                continue;
            }

            if (minecraft.screen instanceof TrupePhoneScreen) {
                minecraft.setScreen(null);
                continue;
            }

            if (minecraft.screen != null && !minecraft.screen.isInGameUi()) {
                continue;
            }

            minecraft.setScreen(new TrupePhoneScreen());
        }
    }
}
