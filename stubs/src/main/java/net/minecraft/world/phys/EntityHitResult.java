package net.minecraft.world.phys;

public class EntityHitResult {
}
