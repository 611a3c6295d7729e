/*
 * Toggles the evolution tree with a client key that defaults to K. On each client tick it works
 * through every queued press. If the evolution screen is open, a press closes it. Otherwise, when
 * no screen or an in-game UI is showing, a press sends an "open" request to the server instead of
 * opening the screen locally. Presses made while there is no player are dropped.
 */
package br.com.torsania.truperpg.client.evolution;

import br.com.torsania.truperpg.client.TrupeKeyBindings;
import br.com.torsania.truperpg.client.screen.TrupeEvolutionScreen;
import br.com.torsania.truperpg.network.TrupePayloads;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;

/** Atalho para abrer a Arvore de evolucao. */
@EventBusSubscriber(modid = "truperpg", value = Dist.CLIENT)
public final class TrupeEvolutionKeys {
    /**
     * Uses the keysym type, so it follows a keyboard key rather than a scancode, and it is grouped
     * under the mod's shared key category.
     */
    public static final KeyMapping OPEN_EVOLUTION = new KeyMapping(
            "key.truperpg.evolution",
            InputConstants.Type.KEYSYM,
            InputConstants.KEY_K,
            TrupeKeyBindings.TRUPE_MOD);

    private TrupeEvolutionKeys() {
    }

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        Minecraft minecraft = Minecraft.getInstance();
        // consumeClick returns true once per press buffered since the last tick, so this loop
        // handles fast repeated presses one by one instead of merging them.
        while (OPEN_EVOLUTION.consumeClick()) {
            if (minecraft.player == null) {
                continue;
            }
            if (minecraft.screen instanceof TrupeEvolutionScreen) {
                minecraft.setScreen(null);
                continue;
            }
            // Other screens such as menus block the request, so the key never opens the tree on
            // top of them.
            if (minecraft.screen == null || minecraft.screen.isInGameUi()) {
                ClientPacketDistributor.sendToServer(new TrupePayloads.EvolutionActionPayload("open", "", "", 0),
                        new CustomPacketPayload[0]);
            }
        }
    }
}
