// Stand-in for Minecraft's EquipmentAsset (net.minecraft.world.item.equipment): registry element type of equipment asset keys.
package net.minecraft.world.item.equipment;

public interface EquipmentAsset {
}
