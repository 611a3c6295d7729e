/*
 * Hooks the disassembler's client rendering into the mod event bus. One listener registers the
 * model layer definition, and the other registers the special item renderer.
 */
package br.com.torsania.truperpg.client.disassembler;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;

/** Layer de modelo e renderer especial do Disassembler. */
public final class TrupeDisassemblerClientSetup {

    private TrupeDisassemblerClientSetup() {
    }

    public static void init(IEventBus modEventBus) {
        modEventBus.addListener(TrupeDisassemblerClientSetup::registerLayers);
        // The renderer's bake step reads ModelTrupeDisassembler.LAYER from the entity model set,
        // so that layer must be registered here as well.
        modEventBus.addListener(TrupeDisassemblerSpecialRenderer::register);
    }

    private static void registerLayers(EntityRenderersEvent.RegisterLayerDefinitions event) {
        event.registerLayerDefinition(
                ModelTrupeDisassembler.LAYER,
                ModelTrupeDisassembler::createLayerDefinition);
    }
}
