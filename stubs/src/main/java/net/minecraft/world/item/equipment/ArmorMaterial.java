package net.minecraft.world.item.equipment;

public class ArmorMaterial {
}
