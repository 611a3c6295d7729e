// Stand-in for Minecraft's MoverType (net.minecraft.world.entity): what is moving an entity.
package net.minecraft.world.entity;

public enum MoverType {
    SELF
}
