package br.com.torsania.truperpg.client.lootbeam;

import br.com.torsania.truperpg.client.economy.EconomyTooltipResolver;

import net.minecraft.world.item.ItemStack;

public final class TrupeLootBeamColors {
	private TrupeLootBeamColors() {
	}

	/**
	 * Cor RGB (0xRRGGBB) a partir da raridade resolvida do item. Sem raridade retorna {@code -1}
	 * (o item não usa o feixe).
	 */
	public static int resolveRgb(ItemStack stack) {
		// Null, empty and rarity-less stacks return -1. The mask below keeps real colors within
		// 0..0xFFFFFF, so they never clash with it.
		if (stack == null || stack.isEmpty()) {
			return -1;
		}
		var resolved = EconomyTooltipResolver.resolve(stack);
		if (resolved == null || resolved.rarity() == null) {
			return -1;
		}
		// Descarta o canal alfa, deixando só 0xRRGGBB.
		return resolved.rarity().nameColor() & 0xFFFFFF;
	}
}
