/*
 * Registers one ranged, client-synced attribute in the "truperpg" namespace for each bonus type
 * that asks for its own, and attaches each of these attributes to players at the type's default
 * value. A static block fills HOLDERS when the class loads. init then hands the deferred register
 * and the modification listener to the mod event bus. Types that use an external attribute get no
 * entry here.
 */
package br.com.torsania.truperpg.evolution;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.RangedAttribute;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.EntityAttributeModificationEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class TrupeEvolutionAttributes {

    public static final DeferredRegister<Attribute> ATTRIBUTES =
            DeferredRegister.create(BuiltInRegistries.ATTRIBUTE, "truperpg");

    /**
     * Only types whose registersCustomAttribute returns true have an entry. Lookups for any other
     * type return null.
     */
    private static final Map<TrupeEvolutionBonusType, DeferredHolder<Attribute, Attribute>> HOLDERS =
            new EnumMap<>(TrupeEvolutionBonusType.class);

    static {
        for (TrupeEvolutionBonusType type : TrupeEvolutionBonusType.values()) {
            if (!type.registersCustomAttribute()) continue;
            // The supplier runs when the registry is populated. Each attribute is clamped to the
            // type's min and max and is synced to clients.
            HOLDERS.put(type, ATTRIBUTES.register(type.path(),
                    () -> new RangedAttribute(type.translationKey(), type.defaultValue(), type.min(), type.max())
                            .setSyncable(true)
            ));
        }
    }

    private TrupeEvolutionAttributes() {
    }

    public static void init(IEventBus modEventBus) {
        ATTRIBUTES.register(modEventBus);
        modEventBus.register(AttributeEvents.class);
    }

    public static Holder<Attribute> holder(TrupeEvolutionBonusType type) {
        DeferredHolder<Attribute, Attribute> entry = HOLDERS.get(type);
        // A DeferredHolder is itself a Holder, so it is returned as is. Types without an entry
        // give null.
        return entry == null ? null : entry;
    }

    public static final class AttributeEvents {
        private AttributeEvents() {
        }

        @SubscribeEvent
        public static void onEntityAttributes(EntityAttributeModificationEvent event) {
            // Nothing is added unless players are among the entity types being modified in this
            // event.
            if (!event.getTypes().contains(EntityType.PLAYER)) return;
            for (TrupeEvolutionBonusType type : TrupeEvolutionBonusType.values()) {
                if (!type.registersCustomAttribute()) continue;
                Holder<Attribute> attribute = holder(type);
                if (attribute != null) {
                    // Each player gets the attribute with the type's default as its base value.
                    event.add(EntityType.PLAYER, attribute, type.defaultValue());
                }
            }
        }
    }
}
