// Stand-in for Minecraft's MobCategory (net.minecraft.world.entity): spawn category of an entity type.
package net.minecraft.world.entity;

public enum MobCategory {
    MONSTER,
    CREATURE,
    AMBIENT,
    WATER_CREATURE,
    WATER_AMBIENT,
    MISC
}
