/*
 * Creates the mod's own key-mapping category and registers it, together with five client key
 * mappings that are defined in the phone, evolution, RPG and class-input classes, on the
 * registration event passed in by the caller.
 */
package br.com.torsania.truperpg.client;

import br.com.torsania.truperpg.client.evolution.TrupeEvolutionKeys;
import br.com.torsania.truperpg.client.phone.TrupePhoneKeys;
import br.com.torsania.truperpg.client.playerclass.ClassAbilityInput;
import br.com.torsania.truperpg.client.playerclass.ClassAuraInput;
import br.com.torsania.truperpg.client.rpg.TrupeRpgKeys;

import net.minecraft.client.KeyMapping;
import net.minecraft.resources.Identifier;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;

public final class TrupeKeyBindings {

    /**
     * The category identifier is truperpg:trupe_mod, built from a namespace and a path.
     */
    public static final KeyMapping.Category TRUPE_MOD =
            new KeyMapping.Category(Identifier.fromNamespaceAndPath("truperpg", "trupe_mod"));

    private TrupeKeyBindings() {
    }

    public static void register(RegisterKeyMappingsEvent event) {
        // The category is registered first, before any of the mappings.
        event.registerCategory(TRUPE_MOD);
        event.register(TrupePhoneKeys.OPEN_PHONE);
        event.register(TrupeEvolutionKeys.OPEN_EVOLUTION);
        event.register(TrupeRpgKeys.OPEN_RPG);
        event.register(ClassAbilityInput.USE_ABILITY);
        event.register(ClassAuraInput.OPEN_POWER_MANAGER);
    }
}
