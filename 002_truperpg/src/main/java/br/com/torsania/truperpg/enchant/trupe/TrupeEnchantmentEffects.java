/*
 * Registers one new instance of each of the six Trupe enchantment handler classes on the NeoForge
 * game event bus, so that their listener methods receive game events.
 */
package br.com.torsania.truperpg.enchant.trupe;

import br.com.torsania.truperpg.enchant.trupe.handler.TrupeArmorEnchantmentHandler;
import br.com.torsania.truperpg.enchant.trupe.handler.TrupeBowEnchantmentHandler;
import br.com.torsania.truperpg.enchant.trupe.handler.TrupeFishingEnchantmentHandler;
import br.com.torsania.truperpg.enchant.trupe.handler.TrupeToolEnchantmentHandler;
import br.com.torsania.truperpg.enchant.trupe.handler.TrupeUniversalEnchantmentHandler;
import br.com.torsania.truperpg.enchant.trupe.handler.TrupeWeaponEnchantmentHandler;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.common.NeoForge;

public final class TrupeEnchantmentEffects {

    private TrupeEnchantmentEffects() {
    }

    /**
     * Handlers go on the global NeoForge.EVENT_BUS rather than the bus passed in. Each call
     * registers fresh instances, so calling it more than once would make every listener fire once
     * per call.
     */
    public static void init(IEventBus modEventBus) {
        NeoForge.EVENT_BUS.register(new TrupeToolEnchantmentHandler());
        NeoForge.EVENT_BUS.register(new TrupeWeaponEnchantmentHandler());
        NeoForge.EVENT_BUS.register(new TrupeArmorEnchantmentHandler());
        NeoForge.EVENT_BUS.register(new TrupeBowEnchantmentHandler());
        NeoForge.EVENT_BUS.register(new TrupeFishingEnchantmentHandler());
        NeoForge.EVENT_BUS.register(new TrupeUniversalEnchantmentHandler());
    }
}
