/*
 * Client-only setup for the warps menu: it ties WarpsScreen to the warps menu type, registers a
 * key mapping that defaults to Y, and turns key presses into open requests sent to the server.
 * init must be called with the mod event bus so that both registration listeners are attached. The
 * tick handler is picked up separately through the EventBusSubscriber annotation on the game bus.
 * The server decides whether to open the menu, which then arrives through the registered screen.
 */
package br.com.torsania.truperpg.warps.client;

import br.com.torsania.truperpg.client.TrupeKeyBindings;
import br.com.torsania.truperpg.network.TrupePayloads;
import br.com.torsania.truperpg.warps.WarpsMenu;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;

import org.lwjgl.glfw.GLFW;

/** Registra screen + keybinding 'Y' no client. */
@EventBusSubscriber(value = Dist.CLIENT, modid = "truperpg")
public final class WarpsClientSetup {

    /**
     * Y is only the default; the binding sits in the mod's own key category and can be rebound in
     * the controls screen.
     */
    public static final KeyMapping OPEN_WARPS = new KeyMapping(
            "key.truperpg.warps",
            InputConstants.Type.KEYSYM,
            GLFW.GLFW_KEY_Y,
            TrupeKeyBindings.TRUPE_MOD);

    private WarpsClientSetup() {}

    public static void init(IEventBus modEventBus) {
        modEventBus.addListener(WarpsClientSetup::registerScreens);
        modEventBus.addListener(WarpsClientSetup::registerKeys);
    }

    private static void registerScreens(RegisterMenuScreensEvent event) {
        // Without this link the client would have no screen to show when the server opens a menu
        // of this type.
        event.register(WarpsMenu.TYPE.get(), WarpsScreen::new);
    }

    private static void registerKeys(RegisterKeyMappingsEvent event) {
        event.register(OPEN_WARPS);
    }

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        // consumeClick is drained in a loop, so two presses queued in one tick send two requests.
        while (OPEN_WARPS.consumeClick()) {
            // With no player, as on the title screen, the click is still consumed, so presses do
            // not pile up and fire later once a world is loaded.
            if (Minecraft.getInstance().player != null) {
                ClientPacketDistributor.sendToServer(TrupePayloads.WarpsOpenRequestPayload.INSTANCE);
            }
        }
    }
}
