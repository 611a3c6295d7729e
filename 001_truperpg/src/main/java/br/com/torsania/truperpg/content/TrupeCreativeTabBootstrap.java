/*
 * Registers four creative tabs and exposes their keys so other bootstraps can fill them from
 * tab-content events. Each tab takes its title from a translation key and its icon from an item
 * owned by another bootstrap. Icons are given as suppliers, so those items are only looked up when
 * a tab is built, after registration. init must be called with the mod event bus, or none of the
 * tabs exist.
 */
package br.com.torsania.truperpg.content;

import br.com.torsania.truperpg.TrupeRpg;
import br.com.torsania.truperpg.bank.BankBootstrap;
import br.com.torsania.truperpg.content.entity.TrupeEntitiesBootstrap;
import br.com.torsania.truperpg.warps.WarpsBootstrap;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class TrupeCreativeTabBootstrap {

	public static final DeferredRegister<CreativeModeTab> CREATIVE_TABS =
			DeferredRegister.create(Registries.CREATIVE_MODE_TAB, "truperpg");

	/**
	 * The key paths must match the registration names used in init; content listeners compare
	 * against these keys, so a mismatch leaves a tab empty.
	 */
	public static final ResourceKey<CreativeModeTab> TRUPE_TAB = ResourceKey.create(
			Registries.CREATIVE_MODE_TAB,
			TrupeRpg.id("trupe")
	);
	public static final ResourceKey<CreativeModeTab> TRUPE_EGGS_TAB = ResourceKey.create(
			Registries.CREATIVE_MODE_TAB,
			TrupeRpg.id("trupe_eggs")
	);
	public static final ResourceKey<CreativeModeTab> TRUPE_WARPS_TAB = ResourceKey.create(
			Registries.CREATIVE_MODE_TAB,
			TrupeRpg.id("trupe_warps")
	);
	public static final ResourceKey<CreativeModeTab> TRUPE_BANK_TAB = ResourceKey.create(
			Registries.CREATIVE_MODE_TAB,
			TrupeRpg.id("trupe_bank")
	);

	private TrupeCreativeTabBootstrap() {
	}

	public static void init(IEventBus modEventBus) {
		// Each registration name here must equal the path in the matching key above.
		CREATIVE_TABS.register("trupe", () -> CreativeModeTab.builder()
				.title(Component.translatable("itemGroup.truperpg"))
				.icon(() -> new ItemStack(TrupeMaterialsBootstrap.STAR_TRUPE.get()))
				.build());
		CREATIVE_TABS.register("trupe_eggs", () -> CreativeModeTab.builder()
				.title(Component.translatable("itemGroup.truperpg.eggs"))
				.icon(() -> new ItemStack(TrupeEntitiesBootstrap.RED_DEMON_SPAWN_EGG.get()))
				.build());
		CREATIVE_TABS.register("trupe_warps", () -> CreativeModeTab.builder()
				.title(Component.translatable("itemGroup.truperpg.warps"))
				.icon(() -> new ItemStack(WarpsBootstrap.WARP_LOJA.get()))
				.build());
		CREATIVE_TABS.register("trupe_bank", () -> CreativeModeTab.builder()
				.title(Component.translatable("itemGroup.truperpg.bank"))
				.icon(() -> new ItemStack(BankBootstrap.BANK_CARD.get()))
				.build());
		// The register is attached to the bus last, once all four entries are queued.
		CREATIVE_TABS.register(modEventBus);
	}
}
