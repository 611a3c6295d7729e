package br.com.torsania.truperpg.integration.cablelink;

import br.com.torsania.truperpg.TrupeRpg;

import net.neoforged.bus.api.IEventBus;

/**
 * Inicialização da ligação entre rede RS e grade AE2.
 */
public final class CableLinkBootstrap {

    private CableLinkBootstrap() {
    }

    /**
     * Only logs. CableLinkEvents registers itself through its annotation.
     */
    public static void init(IEventBus modEventBus) {
        TrupeRpg.LOGGER.info("Link cabo AE2 ↔ Refined Storage registrado (sem bloco extra).");
    }
}
