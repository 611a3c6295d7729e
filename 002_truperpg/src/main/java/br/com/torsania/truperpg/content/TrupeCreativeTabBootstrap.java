/*
 * Registers six creative-mode tabs in the truperpg namespace and exposes a ResourceKey for each,
 * so content listeners can tell which tab is being built. init queues one lazily built tab per
 * name, each with a translated title and an icon taken from an item registered elsewhere. It then
 * attaches the register to the mod event bus. None of the builders sets display items, so tab
 * contents come only from BuildCreativeModeTabContentsEvent listeners such as
 * TrupeMaterialsBootstrap.addCreativeEntries.
 */
package br.com.torsania.truperpg.content;

import br.com.torsania.truperpg.TrupeRpg;
import br.com.torsania.truperpg.bank.BankBootstrap;
import br.com.torsania.truperpg.blocks.BlocksBootstrap;
import br.com.torsania.truperpg.content.entity.TrupeEntitiesBootstrap;
import br.com.torsania.truperpg.content.runas.RunesBootstrap;
import br.com.torsania.truperpg.warps.WarpsBootstrap;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class TrupeCreativeTabBootstrap {
	private TrupeCreativeTabBootstrap() {
	}

	/**
	 * Holds the tab suppliers until the mod bus fires the registry event, so every entry must be
	 * added before register(modEventBus) runs at the end of init.
	 */
	public static final DeferredRegister<CreativeModeTab> CREATIVE_TABS = DeferredRegister
			.create(Registries.CREATIVE_MODE_TAB, "truperpg");

	/**
	 * Each key matches its tab only if TrupeRpg.id yields the truperpg namespace with the same
	 * path passed to CREATIVE_TABS.register in init. On a mismatch, tab checks in content
	 * listeners such as addCreativeEntries never match.
	 */
	public static final ResourceKey<CreativeModeTab> TRUPE_TAB = ResourceKey.create(Registries.CREATIVE_MODE_TAB,
			TrupeRpg.id("trupe"));
	public static final ResourceKey<CreativeModeTab> TRUPE_EGGS_TAB = ResourceKey.create(Registries.CREATIVE_MODE_TAB,
			TrupeRpg.id("trupe_eggs"));
	public static final ResourceKey<CreativeModeTab> TRUPE_WARPS_TAB = ResourceKey.create(Registries.CREATIVE_MODE_TAB,
			TrupeRpg.id("trupe_warps"));
	public static final ResourceKey<CreativeModeTab> TRUPE_BANK_TAB = ResourceKey.create(Registries.CREATIVE_MODE_TAB,
			TrupeRpg.id("trupe_bank"));
	public static final ResourceKey<CreativeModeTab> TRUPE_BLOCKS_TAB = ResourceKey.create(Registries.CREATIVE_MODE_TAB,
			TrupeRpg.id("trupe_blocks"));
	public static final ResourceKey<CreativeModeTab> TRUPE_RUNAS_TAB = ResourceKey.create(Registries.CREATIVE_MODE_TAB,
			TrupeRpg.id("trupe_runas"));

	/**
	 * The icon lambdas are evaluated by the tab later, not during init. The referenced items only
	 * need to be registered by then, not when this method is called.
	 */
	public static void init(IEventBus modEventBus) {
		// Aba principal com a Star Trupe como ícone
		CREATIVE_TABS.register("trupe", () -> CreativeModeTab.builder()
				.title(Component.translatable("itemGroup.truperpg"))
				.icon(() -> new ItemStack(TrupeMaterialsBootstrap.STAR_TRUPE.get()))
				.build());

		// Aba de ovos (eggs) com o Demon Vermelho como ícone
		CREATIVE_TABS.register("trupe_eggs", () -> CreativeModeTab.builder()
				.title(Component.translatable("itemGroup.truperpg.eggs"))
				.icon(() -> new ItemStack(TrupeEntitiesBootstrap.RED_DEMON_SPAWN_EGG.get()))
				.build());

		// Aba de warps com a Loja como ícone
		CREATIVE_TABS.register("trupe_warps", () -> CreativeModeTab.builder()
				.title(Component.translatable("itemGroup.truperpg.warps"))
				.icon(() -> new ItemStack(WarpsBootstrap.WARP_LOJA.get()))
				.build());

		// Aba do banco com o cartão como ícone
		CREATIVE_TABS.register("trupe_bank", () -> CreativeModeTab.builder()
				.title(Component.translatable("itemGroup.truperpg.bank"))
				.icon(() -> new ItemStack(BankBootstrap.BANK_CARD.get()))
				.build());

		// Aba de Blocos com o Forjador como ícone
		CREATIVE_TABS.register("trupe_blocks", () -> CreativeModeTab.builder()
				.title(Component.translatable("itemGroup.truperpg.blocks"))
				.icon(() -> new ItemStack(BlocksBootstrap.GRILL_BRICKS_NIDAVELIR_FORGE_ITEM.get()))
				.build());

		// Aba de Runas com uma runa como ícone
		CREATIVE_TABS.register("trupe_runas", () -> CreativeModeTab.builder()
				.title(Component.translatable("itemGroup.truperpg.runas"))
				.icon(() -> new ItemStack(RunesBootstrap.get("rune_epic")))
				.build());

		// Attached last, so all six suppliers are already queued when the registry event collects
		// them.
		CREATIVE_TABS.register(modEventBus);
	}
}
