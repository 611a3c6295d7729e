/*
 * Gives each suit type its armor material, equipment asset key, model path and item ids, all
 * derived from a single prefix. The constructor builds the equipment asset key first. It then
 * builds the ArmorMaterial, which references that key together with the repair tag and the
 * per-slot defense map from defenses. SuitPiece pairs each item suffix with a vanilla armor slot,
 * and itemId joins the prefix and suffix.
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
     * The arguments are, in order: prefix, repair tag name, durability, toughness, knockback
     * resistance, and defense for helmet, chest, legs and boots.
     */
    TRUPESUIT(
            "trupesuit",
            "repairs_trupesuit",
            40,
            4.0f,
            0.15f,
            defenses(50, 50, 50, 50)
    );

    private final String prefix;
    private final String repairTagName;
    private final ArmorMaterial material;
    private final ResourceKey<EquipmentAsset> equipmentAsset;

    TrupeSuitType(String prefix, String repairTagName, int durability,
                  float toughness, float knockback, Map<ArmorType, Integer> defense) {
        this.prefix = prefix;
        this.repairTagName = repairTagName;
        // This must be assigned before material, because the ArmorMaterial below takes it as an
        // argument. It resolves to truperpg:trupesuit_suit.
        this.equipmentAsset = ResourceKey.create(EquipmentAssets.ROOT_ID, Identifier.fromNamespaceAndPath("truperpg", prefix + "_suit"));
        // Enchantability is fixed at 15 for every suit type. The equip sound is netherite's,
        // wrapped as a direct holder.
        this.material = new ArmorMaterial(
                durability,
                defense,
                15,
                Holder.direct(SoundEvents.ARMOR_EQUIP_NETHERITE.value()),
                toughness,
                knockback,
                repairTag(repairTagName),
                equipmentAsset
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

    public Identifier objModel() {
        // For TRUPESUIT this gives truperpg:models/entity/trupesuit_suit.obj.
        return Identifier.fromNamespaceAndPath("truperpg", "models/entity/" + prefix + "_suit.obj");
    }

    public String itemId(SuitPiece piece) {
        // For example, trupesuit with HELMET gives trupesuit_helmet, the id TrupeSuitBootstrap
        // registers.
        return prefix + "_" + piece.suffix;
    }

    public static TagKey<Item> repairTag(String name) {
        // Builds the key in the truperpg namespace, so repairs_trupesuit becomes the item tag
        // truperpg:repairs_trupesuit.
        return TagKey.create(Registries.ITEM, Identifier.fromNamespaceAndPath("truperpg", name));
    }

    private static Map<ArmorType, Integer> defenses(int helmet, int chest, int legs, int boots) {
        // The EnumMap is keyed by slot, and the four humanoid slots are each filled with their own
        // value.
        EnumMap<ArmorType, Integer> map = new EnumMap<>(ArmorType.class);
        map.put(ArmorType.HELMET, helmet);
        map.put(ArmorType.CHESTPLATE, chest);
        map.put(ArmorType.LEGGINGS, legs);
        map.put(ArmorType.BOOTS, boots);
        return map;
    }

    /**
     * Each suffix becomes part of the item id, and armorType chooses the slot passed to
     * humanoidArmor.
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
}
