/*
 * Describes each suit as an enum constant that holds a name prefix, a repair tag name and armor
 * stats. From these it derives the ArmorMaterial, the equipment asset key, the model path and the
 * item ids that the bootstrap uses. The material is built once per constant in the constructor, so
 * all four pieces of a suit share one material object. Both constants pass the same stats and
 * differ only in prefix and repair tag name.
 */
package br.com.torsania.truperpg.content.suit;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.equipment.ArmorMaterial;
import net.minecraft.world.item.equipment.ArmorType;
import net.minecraft.world.item.equipment.EquipmentAsset;
import net.minecraft.world.item.equipment.EquipmentAssets;

public enum TrupeSuitType {
	/**
	 * Arguments follow the constructor: durability 40, defense 50 in each of the four slots,
	 * toughness 4.0 and knockback resistance 0.15.
	 */
	TRUPESUIT(
			"trupesuit",
			"repairs_trupesuit",
			40,
			defenses(50, 50, 50, 50),
			4.0F,
			0.15F
	),
	NOCTURNE(
			"nocturne",
			"repairs_nocturne",
			40,
			defenses(50, 50, 50, 50),
			4.0F,
			0.15F
	);

	/**
	 * Maps each piece to its item id suffix and vanilla slot, with BODYARMOR using CHESTPLATE and
	 * PANTS using LEGGINGS.
	 */
	public enum SuitPiece {
		HELMET("helmet", ArmorType.HELMET),
		BODYARMOR("bodyarmor", ArmorType.CHESTPLATE),
		PANTS("pants", ArmorType.LEGGINGS),
		BOOTS("boots", ArmorType.BOOTS);

		public final String suffix;
		public final ArmorType armorType;

		SuitPiece(String suffix, ArmorType armorType) {
			this.suffix = suffix;
			this.armorType = armorType;
		}
	}

	private final String prefix;
	private final String repairTagName;
	private final ArmorMaterial material;
	private final ResourceKey<EquipmentAsset> equipmentAsset;

	TrupeSuitType(
			String prefix,
			String repairTagName,
			int durability,
			Map<ArmorType, Integer> defense,
			float toughness,
			float knockbackResistance
	) {
		this.prefix = prefix;
		this.repairTagName = repairTagName;
		// Set before the material because the ArmorMaterial constructor below reads this field;
		// NOCTURNE gives "truperpg:nocturne_suit" under EquipmentAssets.ROOT_ID.
		this.equipmentAsset = ResourceKey.create(
				EquipmentAssets.ROOT_ID,
				Identifier.fromNamespaceAndPath("truperpg", prefix + "_suit")
		);
		// Enchantment value is fixed at 15 for every suit, and the netherite equip sound is
		// wrapped as a direct holder.
		this.material = new ArmorMaterial(
				durability,
				defense,
				15,
				Holder.direct(SoundEvents.ARMOR_EQUIP_NETHERITE.value()),
				toughness,
				knockbackResistance,
				repairTag(repairTagName),
				this.equipmentAsset
		);
	}

	public String prefix() {
		return prefix;
	}

	public ArmorMaterial material() {
		return material;
	}

	public ResourceKey<EquipmentAsset> equipmentAsset() {
		return equipmentAsset;
	}

	/**
	 * For TRUPESUIT this yields "truperpg:models/entity/trupesuit_suit.obj".
	 */
	public Identifier objModel() {
		return Identifier.fromNamespaceAndPath("truperpg", "models/entity/" + prefix + "_suit.obj");
	}

	public String itemId(SuitPiece piece) {
		return prefix + "_" + piece.suffix;
	}

	/**
	 * Accepts any name, so "repairs_nocturne" becomes the item tag truperpg:repairs_nocturne.
	 */
	public static TagKey<Item> repairTag(String name) {
		return TagKey.create(Registries.ITEM, Identifier.fromNamespaceAndPath("truperpg", name));
	}

	/**
	 * Fills only the four armor slots of the EnumMap; any other ArmorType has no entry.
	 */
	private static Map<ArmorType, Integer> defenses(int helmet, int chest, int legs, int boots) {
		EnumMap<ArmorType, Integer> map = new EnumMap<>(ArmorType.class);
		map.put(ArmorType.HELMET, helmet);
		map.put(ArmorType.CHESTPLATE, chest);
		map.put(ArmorType.LEGGINGS, legs);
		map.put(ArmorType.BOOTS, boots);
		return map;
	}
}
