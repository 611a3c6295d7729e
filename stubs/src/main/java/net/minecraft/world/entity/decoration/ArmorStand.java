package net.minecraft.world.entity.decoration;

public class ArmorStand {
}
