/*
 * Item subclass with no added behaviour; it passes the properties straight to Item.
 */
package br.com.torsania.truperpg.content.artefacs;

import net.minecraft.world.item.Item;

public class ItemArtefact extends Item {

	public ItemArtefact(Item.Properties properties) {
		super(properties);
	}
}
