/*
 * Registers one RangedAttribute per TrupeCustomAttributeType under the truperpg namespace and
 * attaches each one to the player entity type. The static block fills HOLDERS when the class
 * loads. init then hooks the DeferredRegister and AttributeEvents onto the mod event bus, and
 * holder lets other code look up a registered attribute by its type.
 */
package br.com.torsania.truperpg.attribute;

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

public final class TrupeCustomAttributes {
    public static final DeferredRegister<Attribute> ATTRIBUTES =
            DeferredRegister.create(BuiltInRegistries.ATTRIBUTE, "truperpg");

    /**
     * EnumMap keyed by type. It is filled once in the static block and only read after that.
     */
    private static final Map<TrupeCustomAttributeType, DeferredHolder<Attribute, Attribute>> HOLDERS =
            new EnumMap<>(TrupeCustomAttributeType.class);

    static {
        for (TrupeCustomAttributeType type : TrupeCustomAttributeType.values()) {
            // The supplier runs when the registry fires and builds the attribute from the type's
            // translation key, default and range. setSyncable(true) lets the value be sent to
            // clients.
            HOLDERS.put(type, ATTRIBUTES.register(type.path(), () -> (Attribute) new RangedAttribute(
                    type.translationKey(),
                    type.defaultValue(),
                    type.min(),
                    type.max()
            ).setSyncable(true)));
        }
    }

    private TrupeCustomAttributes() {
    }

    /**
     * Both calls need the mod bus. Registering the class lets its static onEntityAttributes
     * listener receive events.
     */
    public static void init(IEventBus modEventBus) {
        ATTRIBUTES.register(modEventBus);
        modEventBus.register(AttributeEvents.class);
    }

    public static Holder<Attribute> holder(TrupeCustomAttributeType type) {
        DeferredHolder<Attribute, Attribute> holder = HOLDERS.get(type);
        if (holder == null) {
            return null;
        }
        return holder;
    }

    public static final class AttributeEvents {
        private AttributeEvents() {
        }

        @SubscribeEvent
        public static void onEntityAttributes(EntityAttributeModificationEvent event) {
            // Only the player entity type gets the attributes, each set to its type's default
            // value.
            if (!event.getTypes().contains(EntityType.PLAYER)) {
                return;
            }

            for (TrupeCustomAttributeType type : TrupeCustomAttributeType.values()) {
                Holder<Attribute> attribute = TrupeCustomAttributes.holder(type);
                if (attribute != null) {
                    event.add(EntityType.PLAYER, attribute, type.defaultValue());
                }
            }
        }
    }
}
