package net.minecraft.world.entity.projectile.arrow;

public class ThrownTrident {
}
