/*
 * Registers the minion entity type, the configurator wrench, one placer item per profession and a
 * creative tab under the "truperpg" namespace, all through deferred registers. init must be called
 * with the mod event bus. It attaches those registers and the menu register, and adds two
 * listeners: one gives the minion its attribute set and the other fills the tab. The holders
 * resolve lazily, so MINION and CONFIGURATOR_WRENCH may only be read with get() after registration
 * has run.
 */
package br.com.torsania.truperpg.minions;

import br.com.torsania.truperpg.TrupeRpg;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Rarity;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class MinionBootstrap {
	public static final DeferredRegister<EntityType<?>> ENTITY_TYPES =
			DeferredRegister.create(Registries.ENTITY_TYPE, "truperpg");

	public static final DeferredRegister.Items ITEMS =
			DeferredRegister.createItems("truperpg");

	public static final DeferredRegister<CreativeModeTab> CREATIVE_TABS =
			DeferredRegister.create(Registries.CREATIVE_MODE_TAB, "truperpg");

	public static final ResourceKey<CreativeModeTab> TRUPE_MINIONS_TAB =
			ResourceKey.create(Registries.CREATIVE_MODE_TAB, TrupeRpg.id("trupe_minions"));

	/**
	 * Hitbox is 0.5 wide and 0.9875 tall. Clients track the entity within 10 chunks and receive
	 * position updates every 2 ticks.
	 */
	public static final DeferredHolder<EntityType<?>, EntityType<MinionEntity>> MINION =
			ENTITY_TYPES.register(
					"minion",
					() -> EntityType.Builder.of(MinionEntity::new, MobCategory.MISC)
							.sized(0.5F, 0.9875F)
							.clientTrackingRange(10)
							.updateInterval(2)
							.build(ResourceKey.create(Registries.ENTITY_TYPE, TrupeRpg.id("minion")))
			);

	/**
	 * The wrench never stacks, because each copy carries its own binding data (see
	 * MinionConfiguratorWrench).
	 */
	public static final DeferredItem<ItemMinionConfiguratorWrench> CONFIGURATOR_WRENCH =
			ITEMS.registerItem(
					"configurator_wrench",
					ItemMinionConfiguratorWrench::new,
					props -> props
							.stacksTo(1)
							.rarity(Rarity.UNCOMMON)
			);

	/**
	 * EnumMap keyed by profession, filled once by the static block below and only read afterwards.
	 */
	private static final Map<MinionProfession, DeferredItem<ItemMinionPlacer>> PROFESSION_ITEMS =
			new EnumMap<>(MinionProfession.class);

	static {
		// This runs at class load, before init attaches ITEMS to the bus, so every profession's
		// item is queued in time. Each id is "minion_" plus the profession id.
		for (MinionProfession profession : MinionProfession.values()) {
			// The lambda captures the loop's profession, so each placer is built for its own
			// profession. The item model and profile components make it render as a player head
			// with that profession's profile.
			DeferredItem<ItemMinionPlacer> item = ITEMS.registerItem(
					"minion_" + profession.id(),
					props -> new ItemMinionPlacer(profession, props),
					props -> props
							.stacksTo(1)
							.rarity(Rarity.UNCOMMON)
							.component(DataComponents.ITEM_MODEL, MinionAppearance.PLAYER_HEAD_ITEM_MODEL)
							.component(DataComponents.PROFILE, MinionAppearance.profile(profession))
			);
			PROFESSION_ITEMS.put(profession, item);
		}
	}

	private MinionBootstrap() {
	}

	/**
	 * The map holds an entry for every enum constant, so any profession value finds its item.
	 */
	public static DeferredItem<ItemMinionPlacer> itemForProfession(MinionProfession profession) {
		return PROFESSION_ITEMS.get(profession);
	}

	public static void init(IEventBus modEventBus) {
		ENTITY_TYPES.register(modEventBus);
		ITEMS.register(modEventBus);
		MinionMenu.MENUS.register(modEventBus);
		// The tab is queued before CREATIVE_TABS is attached to the bus. The icon supplier is
		// lazy, so the wrench holder is only resolved when the icon is first needed.
		CREATIVE_TABS.register("trupe_minions", () -> CreativeModeTab.builder()
				.title(Component.translatable("itemGroup.truperpg.minions"))
				.icon(() -> CONFIGURATOR_WRENCH.get().getDefaultInstance())
				.build());
		CREATIVE_TABS.register(modEventBus);
		modEventBus.addListener(MinionBootstrap::registerAttributes);
		modEventBus.addListener(MinionBootstrap::addCreativeEntries);
	}

	/**
	 * Supplies the attribute set built by MinionEntity.createAttributes for the MINION type.
	 */
	private static void registerAttributes(EntityAttributeCreationEvent event) {
		event.put(MINION.get(), MinionEntity.createAttributes().build());
	}

	/**
	 * The event fires once per tab, so entries are added only for this mod's tab. Placers come
	 * from MinionAppearance.createPlacerStack rather than the items' default instances, and the
	 * wrench is listed last.
	 */
	private static void addCreativeEntries(BuildCreativeModeTabContentsEvent event) {
		if (!event.getTabKey().equals(TRUPE_MINIONS_TAB)) {
			return;
		}
		for (MinionProfession profession : MinionProfession.values()) {
			event.accept(MinionAppearance.createPlacerStack(profession));
		}
		event.accept(CONFIGURATOR_WRENCH.get().getDefaultInstance());
	}
}
