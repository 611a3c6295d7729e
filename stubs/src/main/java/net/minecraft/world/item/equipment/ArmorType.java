// Stand-in for Minecraft's ArmorType (net.minecraft.world.item.equipment): the four armor pieces and their slots.
package net.minecraft.world.item.equipment;

import net.minecraft.world.entity.EquipmentSlot;

public enum ArmorType {
    HELMET(EquipmentSlot.HEAD),
    CHESTPLATE(EquipmentSlot.CHEST),
    LEGGINGS(EquipmentSlot.LEGS),
    BOOTS(EquipmentSlot.FEET);

    private final EquipmentSlot slot;

    ArmorType(EquipmentSlot slot) {
        this.slot = slot;
    }

    public EquipmentSlot getSlot() {
        return slot;
    }
}
