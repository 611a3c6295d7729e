package br.com.torsania.truperpg.client.weapons;

import net.minecraft.world.entity.EntityType;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;

/**
 * Registro client-side de renderers para projeteis de armas Trupe.
 */
public final class TrupeWeaponsClientSetup {
    private TrupeWeaponsClientSetup() {
    }

    /**
     * Registra os ouvintes client-side necessarios para renderizar projeteis Trupe.
     *
     * @param modEventBus barramento de eventos do mod usado no lado do cliente
     */
    public static void init(IEventBus modEventBus) {
        // RegisterRenderers is a mod-bus event, so the listener has to be on this bus.
        modEventBus.addListener(TrupeWeaponsClientSetup::registerRenderers);
    }

    private static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        // Replaces the renderer for every vanilla TRIDENT entity; non-Trupe stacks still get
        // vanilla rendering through the fallback in submit.
        event.registerEntityRenderer(EntityType.TRIDENT, TrupeThrownTridentRenderer::new);
    }
}
