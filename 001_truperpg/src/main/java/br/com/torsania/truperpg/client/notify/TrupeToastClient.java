/*
 * Turns a server notify payload into a TrupeMessageToast and hands it to the toast manager.
 */
package br.com.torsania.truperpg.client.notify;

import br.com.torsania.truperpg.network.TrupePayloads;

import net.minecraft.client.Minecraft;

public final class TrupeToastClient {
    private TrupeToastClient() {
    }

    public static void show(TrupePayloads.NotifyToastPayload payload) {
        // Null payloads, null messages and blank messages are dropped before any toast is built.
        if (payload == null || payload.message() == null || payload.message().isBlank()) {
            return;
        }

        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft == null) {
            return;
        }

        minecraft.getToastManager().addToast(new TrupeMessageToast(payload.message()));
    }
}
