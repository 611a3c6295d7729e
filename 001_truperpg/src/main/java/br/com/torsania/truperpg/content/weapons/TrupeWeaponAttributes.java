/*
 * Builds ItemAttributeModifiers for the weapons. meleeBuilder sets main-hand base damage and
 * speed, and addPuffish can add a bonus attribute from the puffish_attributes namespace.
 * tridentWeapon and magicMaceWeapon chain these two and then build the result. When
 * ArtefactAttributes.tryGet yields no attribute for a bonus, that bonus is skipped and the item
 * keeps only its melee pair.
 */
package br.com.torsania.truperpg.content.weapons;

import br.com.torsania.truperpg.TrupeRpg;
import br.com.torsania.truperpg.artefact.ArtefactAttributes;

import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.EquipmentSlotGroup;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.component.ItemAttributeModifiers;

public final class TrupeWeaponAttributes {
    private TrupeWeaponAttributes() {
    }

    /**
     * Returns the builder unbuilt so callers can add more entries. Both values add to the holder's
     * base in the main hand only, under Item's shared base ids.
     */
    public static ItemAttributeModifiers.Builder meleeBuilder(float attackDamage, float attackSpeed) {
        return ItemAttributeModifiers.builder()
                .add(Attributes.ATTACK_DAMAGE,
                        new AttributeModifier(Item.BASE_ATTACK_DAMAGE_ID, attackDamage,
                                AttributeModifier.Operation.ADD_VALUE),
                        EquipmentSlotGroup.MAINHAND)
                .add(Attributes.ATTACK_SPEED,
                        new AttributeModifier(Item.BASE_ATTACK_SPEED_ID, attackSpeed,
                                AttributeModifier.Operation.ADD_VALUE),
                        EquipmentSlotGroup.MAINHAND);
    }

    /**
     * Adds to the builder it is given and returns that same builder, so callers may ignore the
     * return value, as tridentWeapon does.
     */
    public static ItemAttributeModifiers.Builder addPuffish(ItemAttributeModifiers.Builder builder, String path,
                                                             double amount, Identifier modifierId) {
        ArtefactAttributes.tryGet("puffish_attributes", path).ifPresent(attribute ->
                builder.add(attribute,
                        new AttributeModifier(modifierId, amount, AttributeModifier.Operation.ADD_VALUE),
                        EquipmentSlotGroup.MAINHAND));
        return builder;
    }

    public static ItemAttributeModifiers tridentWeapon(String itemId, float baseAttackDamage, float attackSpeed,
                                                       double magicDamage, double tridentDamage) {
        var builder = meleeBuilder(baseAttackDamage, attackSpeed);
        // Modifier ids come from itemId, so each item and each bonus gets its own id: an itemId of
        // "spear" yields spear_magic_damage and spear_trident_damage.
        addPuffish(builder, "magic_damage", magicDamage, TrupeRpg.id(itemId + "_magic_damage"));
        addPuffish(builder, "trident_damage", tridentDamage, TrupeRpg.id(itemId + "_trident_damage"));
        return builder.build();
    }

    public static ItemAttributeModifiers magicMaceWeapon(String itemId, float baseAttackDamage, float attackSpeed,
                                                        double magicDamage) {
        var builder = meleeBuilder(baseAttackDamage, attackSpeed);
        addPuffish(builder, "magic_damage", magicDamage, TrupeRpg.id(itemId + "_magic_damage"));
        return builder.build();
    }
}
