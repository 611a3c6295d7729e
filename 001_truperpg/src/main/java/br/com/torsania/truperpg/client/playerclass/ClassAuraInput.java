/*
 * Turns presses of the power-manager key into a request sent to the server, or into closing a
 * class feature screen that is already open. It also wipes the client-side class state on logout.
 * The tick handler drains every queued press and checks each one against the current screen. So
 * the key works as a toggle: it asks the server to open when nothing blocks it, and closes any of
 * the four class feature screens when one is shown.
 */
package br.com.torsania.truperpg.client.playerclass;

import br.com.torsania.truperpg.client.TrupeKeyBindings;
import br.com.torsania.truperpg.client.screen.TrupeAuraCustomizerScreen;
import br.com.torsania.truperpg.client.screen.TrupeClassFeatureScreen;
import br.com.torsania.truperpg.client.screen.TrupeDwarfStatureScreen;
import br.com.torsania.truperpg.client.screen.TrupePowerManagerScreen;
import br.com.torsania.truperpg.network.TrupePayloads;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;

@EventBusSubscriber(modid = "truperpg", value = Dist.CLIENT)
public final class ClassAuraInput {
    private static final int DEFAULT_POWER_MANAGER_KEY = 59;

    public static final KeyMapping OPEN_POWER_MANAGER = new KeyMapping(
            "key.truperpg.power_manager",
            InputConstants.Type.KEYSYM,
            DEFAULT_POWER_MANAGER_KEY,
            TrupeKeyBindings.TRUPE_MOD);

    /** Alias — mesma tecla do gerenciador de poderes. */
    public static final KeyMapping OPEN_AURA = OPEN_POWER_MANAGER;

    private ClassAuraInput() {
    }

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        Minecraft minecraft = Minecraft.getInstance();
        // consumeClick returns true once per queued press, so several presses in one tick are each
        // handled. A press that arrives with no player is dropped rather than kept for later.
        while (OPEN_POWER_MANAGER.consumeClick()) {
            if (minecraft.player == null) {
                continue;
            }
            if (isClassFeatureScreen(minecraft.screen)) {
                minecraft.setScreen(null);
                continue;
            }
            // Any other screen whose isInGameUi is false swallows the press, so the key never
            // sends the open request while such a screen is up.
            if (minecraft.screen != null && !minecraft.screen.isInGameUi()) {
                continue;
            }
            ClientPacketDistributor.sendToServer(
                    TrupePayloads.ClassFeatureOpenRequestPayload.INSTANCE);
        }
    }

    @SubscribeEvent
    public static void onLoggingOut(ClientPlayerNetworkEvent.LoggingOut event) {
        // Resetting these three states on logout keeps aura, stature and ability-toggle values
        // from one session out of the next.
        AuraCustomizationClientState.reset();
        DwarfStatureClientState.reset();
        ClassAbilityEnabledClientState.reset();
    }

    private static boolean isClassFeatureScreen(Screen screen) {
        return screen instanceof TrupeAuraCustomizerScreen
                || screen instanceof TrupeDwarfStatureScreen
                || screen instanceof TrupePowerManagerScreen
                || screen instanceof TrupeClassFeatureScreen;
    }
}
