/*
 * Post-processes every client item tooltip: empty stacks and warp tokens are left alone,
 * durability lines are removed, and for equipment the modifier lines are removed too. It then asks
 * the resolver for a rarity. When one is found, blank lines, registry-id lines, lines mentioning
 * "component" and creative-tab category names (English or Portuguese) are dropped. The first line
 * is then recolored with the rarity's name color. Stacks with no resolved rarity keep every line
 * except the stripped durability and modifier lines.
 */
package br.com.torsania.truperpg.client.economy;

import br.com.torsania.truperpg.client.tooltip.TrupeTooltipSupport;
import br.com.torsania.truperpg.warps.client.WarpTooltipHandler;

import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;

/** Rarity color on item names plus clean tooltip lines (no registry ids or creative tab labels). */
@EventBusSubscriber(modid = "truperpg", value = Dist.CLIENT)
public final class EconomyTooltipHandler {
	/**
	 * Matched exactly against trimmed, lowercased text, so entries must be lowercase, and both
	 * accented and unaccented Portuguese spellings are listed.
	 */
	private static final Set<String> CREATIVE_CATEGORY_LINES = Set.of(
			"ingredients", "ingredientes",
			"building blocks", "blocos de construcao", "blocos de construção",
			"decoration blocks", "blocos decorativos",
			"redstone blocks", "blocos de redstone",
			"transportation", "transportes",
			"miscellaneous", "diversos",
			"food & drinks", "comidas e bebidas",
			"tools & utilities", "ferramentas e utilitarios", "ferramentas e utilitários",
			"combat", "combate",
			"spawn eggs", "ovos geradores",
			"operator utilities", "utilitarios de operador", "utilitários de operador",
			"functional blocks", "blocos funcionais",
			"natural blocks", "blocos naturais",
			"colored blocks", "blocos coloridos");

	private EconomyTooltipHandler() {
	}

	/**
	 * LOWEST priority lets other handlers add their lines first, so the stripping and name color
	 * apply to the final list; the strips keep the mod's own lines, whichever LOWEST handler runs
	 * first.
	 */
	@SubscribeEvent(priority = EventPriority.LOWEST)
	public static void onItemTooltip(ItemTooltipEvent event) {
		ItemStack stack = event.getItemStack();
		if (stack == null || stack.isEmpty()) {
			return;
		}
		// Warp tokens skip all stripping and recoloring here.
		if (WarpTooltipHandler.isWarpToken(stack)) {
			return;
		}

		List<Component> tooltip = event.getToolTip();
		// These strips run before the rarity check, so they also apply to stacks that get no
		// rarity.
		TrupeTooltipSupport.stripDurabilityLines(tooltip);
		if (TrupeTooltipSupport.isEquipmentStack(stack)) {
			TrupeTooltipSupport.stripEquipmentModifierLines(tooltip);
		}

		EconomyTooltipResolver.Resolved resolved = EconomyTooltipResolver.resolve(stack);
		// With no rarity, the non-gameplay strip and the name recolor are both skipped.
		if (resolved == null || resolved.rarity() == null) {
			return;
		}

		stripNonGameplayLines(tooltip);

		if (!tooltip.isEmpty()) {
			Component name = tooltip.getFirst();
			// The line is copied rather than edited in place, and the rarity color overrides the
			// existing color on the name line.
			tooltip.set(0, name.copy().withStyle(Style.EMPTY.withColor(resolved.rarity().nameColor())));
		}
	}

	/**
	 * Treats null and blank text as removable, so blank separator lines go too; e.g. "
	 * Minecraft:stone " normalizes to "minecraft:stone" and "Blocos de Construção" to "blocos de
	 * construção", and both match.
	 */
	static boolean isNonGameplayLine(String plain) {
		if (plain == null || plain.isBlank()) {
			return true;
		}
		String normalized = plain.trim().toLowerCase(Locale.ROOT);
		if (normalized.startsWith("minecraft:")) {
			return true;
		}
		// Substring match: any line containing "component" anywhere is removed.
		if (normalized.contains("component")) {
			return true;
		}
		return CREATIVE_CATEGORY_LINES.contains(normalized);
	}

	/**
	 * Keeps the first element unconditionally as the name, even if blank, and removes through the
	 * iterator so the list can shrink while being walked; the list must be mutable.
	 */
	private static void stripNonGameplayLines(List<Component> tooltip) {
		Iterator<Component> it = tooltip.iterator();
		boolean skippedName = false;
		while (it.hasNext()) {
			Component line = it.next();
			if (!skippedName) {
				skippedName = true;
				continue;
			}
			if (isNonGameplayLine(line.getString())) {
				it.remove();
			}
		}
	}
}
