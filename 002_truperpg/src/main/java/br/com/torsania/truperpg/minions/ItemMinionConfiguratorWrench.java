package br.com.torsania.truperpg.minions;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * Chave configuradora de minions. Vincular ao minion e ao baú fica em MinionConfiguratorWrench e
 * MinionInteractionHandler.
 */
public class ItemMinionConfiguratorWrench extends Item {

	public ItemMinionConfiguratorWrench(Item.Properties properties) {
		super(properties);
	}

	/**
	 * A fresh wrench carries the same name and lore that clearBinding restores.
	 */
	@Override
	public ItemStack getDefaultInstance() {
		ItemStack stack = super.getDefaultInstance();
		MinionConfiguratorWrench.applyDefaultPresentation(stack);
		return stack;
	}
}
