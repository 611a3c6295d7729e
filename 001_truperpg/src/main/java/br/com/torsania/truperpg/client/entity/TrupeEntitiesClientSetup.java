/*
 * Binds each custom entity type to its GeckoLib renderer on the client side. init must be called
 * with the mod event bus during startup, so that the listener exists before NeoForge fires the
 * RegisterRenderers event. The handler then pairs each entity type with a renderer constructor,
 * which the game calls later with a renderer context.
 */
package br.com.torsania.truperpg.client.entity;

import br.com.torsania.truperpg.client.entity.graydemon.GrayDemonRenderer;
import br.com.torsania.truperpg.client.entity.leathern.LeathernRenderer;
import br.com.torsania.truperpg.client.entity.morvath.MorvathRenderer;
import br.com.torsania.truperpg.client.entity.nytherion.NytherionRenderer;
import br.com.torsania.truperpg.client.entity.reddemon.RedDemonRenderer;
import br.com.torsania.truperpg.client.entity.vorthanox.VorthanoxRenderer;
import br.com.torsania.truperpg.content.entity.TrupeEntitiesBootstrap;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;

public final class TrupeEntitiesClientSetup {

	private TrupeEntitiesClientSetup() {
	}

	public static void init(IEventBus modEventBus) {
		modEventBus.addListener(TrupeEntitiesClientSetup::registerRenderers);
	}

	/**
	 * The entity types are read with get() inside the event, after registration has run, rather
	 * than when the class loads; the constructor references act as factories invoked per renderer
	 * context.
	 */
	private static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
		event.registerEntityRenderer(TrupeEntitiesBootstrap.GRAY_DEMON.get(), GrayDemonRenderer::new);
		event.registerEntityRenderer(TrupeEntitiesBootstrap.RED_DEMON.get(), RedDemonRenderer::new);
		event.registerEntityRenderer(TrupeEntitiesBootstrap.MORVATH.get(), MorvathRenderer::new);
		event.registerEntityRenderer(TrupeEntitiesBootstrap.VORTHANOX.get(), VorthanoxRenderer::new);
		event.registerEntityRenderer(TrupeEntitiesBootstrap.NYTHERION.get(), NytherionRenderer::new);
		event.registerEntityRenderer(TrupeEntitiesBootstrap.LEATHERN.get(), LeathernRenderer::new);
	}
}
