// Stand-in for Minecraft's PlayerModelType (net.minecraft.world.entity.player): wide or slim player model.
package net.minecraft.world.entity.player;

public enum PlayerModelType {
    WIDE,
    SLIM
}
