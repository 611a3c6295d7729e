/*
 * Declares six monster entity types and one spawn egg per type in deferred registers under the
 * "truperpg" namespace. It hooks them into the mod event bus. init must receive the mod bus so
 * both registers fill during registration. The same call adds two listeners: one supplies each
 * type's attribute map, and one places the eggs in creative tabs. The holders resolve only after
 * registration, so every get() call sits inside a supplier or listener that runs later.
 */
package br.com.torsania.truperpg.content.entity;

import br.com.torsania.truperpg.TrupeRpg;
import br.com.torsania.truperpg.content.TrupeCreativeTabBootstrap;
import br.com.torsania.truperpg.content.entity.graydemon.EntityGrayDemon;
import br.com.torsania.truperpg.content.entity.leathern.EntityLeathern;
import br.com.torsania.truperpg.content.entity.morvath.EntityMorvath;
import br.com.torsania.truperpg.content.entity.nytherion.EntityNytherion;
import br.com.torsania.truperpg.content.entity.reddemon.EntityRedDemon;
import br.com.torsania.truperpg.content.entity.vorthanox.EntityVorthanox;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.SpawnEggItem;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class TrupeEntitiesBootstrap {

    /**
     * Each builder below is given a ResourceKey that repeats the name it is registered under.
     */
    public static final DeferredRegister<EntityType<?>> ENTITY_TYPES = DeferredRegister.create(Registries.ENTITY_TYPE, "truperpg");
    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems("truperpg");

    /**
     * sized takes width then height in blocks, and clientTrackingRange is in chunks; this entry
     * differs from RED_DEMON only in lacking fire immunity.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<EntityGrayDemon>> GRAY_DEMON = ENTITY_TYPES.register("gray_demon",
            () -> EntityType.Builder.of(EntityGrayDemon::new, MobCategory.MONSTER)
                    .sized(2.8F, 6.0F)
                    .clientTrackingRange(12)
                    .build(ResourceKey.create(Registries.ENTITY_TYPE, TrupeRpg.id("gray_demon"))));

    public static final DeferredHolder<EntityType<?>, EntityType<EntityRedDemon>> RED_DEMON = ENTITY_TYPES.register("red_demon",
            () -> EntityType.Builder.of(EntityRedDemon::new, MobCategory.MONSTER)
                    .sized(2.8F, 6.0F)
                    .clientTrackingRange(12)
                    .fireImmune()
                    .build(ResourceKey.create(Registries.ENTITY_TYPE, TrupeRpg.id("red_demon"))));

    /**
     * Wider than it is tall (5.0 by 4.5), and tracked from 16 chunks, like NYTHERION.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<EntityMorvath>> MORVATH = ENTITY_TYPES.register("morvath",
            () -> EntityType.Builder.of(EntityMorvath::new, MobCategory.MONSTER)
                    .sized(5.0F, 4.5F)
                    .clientTrackingRange(16)
                    .fireImmune()
                    .build(ResourceKey.create(Registries.ENTITY_TYPE, TrupeRpg.id("morvath"))));

    public static final DeferredHolder<EntityType<?>, EntityType<EntityVorthanox>> VORTHANOX = ENTITY_TYPES.register("vorthanox",
            () -> EntityType.Builder.of(EntityVorthanox::new, MobCategory.MONSTER)
                    .sized(2.8F, 6.0F)
                    .clientTrackingRange(14)
                    .fireImmune()
                    .build(ResourceKey.create(Registries.ENTITY_TYPE, TrupeRpg.id("vorthanox"))));

    public static final DeferredHolder<EntityType<?>, EntityType<EntityNytherion>> NYTHERION = ENTITY_TYPES.register("nytherion",
            () -> EntityType.Builder.of(EntityNytherion::new, MobCategory.MONSTER)
                    .sized(3.2F, 6.5F)
                    .clientTrackingRange(16)
                    .fireImmune()
                    .build(ResourceKey.create(Registries.ENTITY_TYPE, TrupeRpg.id("nytherion"))));

    /**
     * The smallest type, and one of the two that fire can harm.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<EntityLeathern>> LEATHERN = ENTITY_TYPES.register("leathern",
            () -> EntityType.Builder.of(EntityLeathern::new, MobCategory.MONSTER)
                    .sized(1.8F, 2.0F)
                    .clientTrackingRange(10)
                    .build(ResourceKey.create(Registries.ENTITY_TYPE, TrupeRpg.id("leathern"))));

    /**
     * The entity holder is resolved inside the item factory, so GRAY_DEMON.get() runs only when
     * ITEMS fills its registry, not during class loading.
     */
    public static final DeferredItem<Item> GRAY_DEMON_SPAWN_EGG = ITEMS.registerItem("gray_demon_spawn_egg",
            props -> new SpawnEggItem(props.spawnEgg(GRAY_DEMON.get())));

    public static final DeferredItem<Item> RED_DEMON_SPAWN_EGG = ITEMS.registerItem("red_demon_spawn_egg",
            props -> new SpawnEggItem(props.spawnEgg(RED_DEMON.get())));

    public static final DeferredItem<Item> MORVATH_SPAWN_EGG = ITEMS.registerItem("morvath_spawn_egg",
            props -> new SpawnEggItem(props.spawnEgg(MORVATH.get())));

    public static final DeferredItem<Item> VORTHANOX_SPAWN_EGG = ITEMS.registerItem("vorthanox_spawn_egg",
            props -> new SpawnEggItem(props.spawnEgg(VORTHANOX.get())));

    public static final DeferredItem<Item> NYTHERION_SPAWN_EGG = ITEMS.registerItem("nytherion_spawn_egg",
            props -> new SpawnEggItem(props.spawnEgg(NYTHERION.get())));

    public static final DeferredItem<Item> LEATHERN_SPAWN_EGG = ITEMS.registerItem("leathern_spawn_egg",
            props -> new SpawnEggItem(props.spawnEgg(LEATHERN.get())));

    private TrupeEntitiesBootstrap() {
    }

    /**
     * Both registers and both listeners are attached to the same bus, so nothing here fires until
     * that bus posts its events.
     */
    public static void init(IEventBus modEventBus) {
        ENTITY_TYPES.register(modEventBus);
        ITEMS.register(modEventBus);
        modEventBus.addListener(TrupeEntitiesBootstrap::registerAttributes);
        modEventBus.addListener(TrupeEntitiesBootstrap::addCreativeEntries);
    }

    /**
     * Gives each of the six types its attribute map; a type added to ENTITY_TYPES needs its own
     * put here.
     */
    private static void registerAttributes(EntityAttributeCreationEvent event) {
        event.put(GRAY_DEMON.get(), EntityGrayDemon.createAttributes().build());
        event.put(RED_DEMON.get(), EntityRedDemon.createAttributes().build());
        event.put(MORVATH.get(), EntityMorvath.createAttributes().build());
        event.put(VORTHANOX.get(), EntityVorthanox.createAttributes().build());
        event.put(NYTHERION.get(), EntityNytherion.createAttributes().build());
        event.put(LEATHERN.get(), EntityLeathern.createAttributes().build());
    }

    private static void addCreativeEntries(BuildCreativeModeTabContentsEvent event) {
        // The vanilla spawn egg tab and the mod's own egg tab receive the same six eggs in the
        // same order; other tabs get nothing.
        if (event.getTabKey().equals(CreativeModeTabs.SPAWN_EGGS)
                || event.getTabKey().equals(TrupeCreativeTabBootstrap.TRUPE_EGGS_TAB)) {
            event.accept(GRAY_DEMON_SPAWN_EGG);
            event.accept(RED_DEMON_SPAWN_EGG);
            event.accept(MORVATH_SPAWN_EGG);
            event.accept(VORTHANOX_SPAWN_EGG);
            event.accept(NYTHERION_SPAWN_EGG);
            event.accept(LEATHERN_SPAWN_EGG);
        }
    }
}
