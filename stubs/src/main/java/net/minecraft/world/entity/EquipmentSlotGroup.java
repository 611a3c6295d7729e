// Stand-in for Minecraft's EquipmentSlotGroup (net.minecraft.world.entity): which slots an item modifier applies in.
package net.minecraft.world.entity;

public enum EquipmentSlotGroup {
    ANY,
    MAINHAND,
    FEET,
    LEGS,
    CHEST,
    HEAD,
    BODY
}
