// Stand-in for Minecraft's EntitySpawnReason (net.minecraft.world.entity): why an entity is being created.
package net.minecraft.world.entity;

public enum EntitySpawnReason {
    LOAD,
    MOB_SUMMONED,
    SPAWN_ITEM_USE,
    TRIGGERED
}
