/*
 * Hooks minion entity rendering into the client by listening on the mod event bus for the
 * renderer-registration event and binding the MINION entity type to a MinionRenderer factory. init
 * must be called during mod setup so the listener is present when that event fires.
 */
package br.com.torsania.truperpg.minions.client;

import br.com.torsania.truperpg.minions.MinionBootstrap;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;

public final class MinionEntityClientSetup {

    private MinionEntityClientSetup() {
    }

    public static void init(IEventBus modEventBus) {
        modEventBus.addListener(MinionEntityClientSetup::registerRenderers);
    }

    private static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        event.registerEntityRenderer(MinionBootstrap.MINION.get(), MinionEntityClientSetup::createRenderer);
    }

    /**
     * Invoked by the renderer system with its context, once per renderer creation, not once per
     * entity.
     */
    private static MinionRenderer createRenderer(EntityRendererProvider.Context context) {
        return new MinionRenderer(context);
    }
}
