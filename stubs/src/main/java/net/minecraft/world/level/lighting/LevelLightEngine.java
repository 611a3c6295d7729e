// Stand-in for Minecraft's LevelLightEngine (net.minecraft.world.level.lighting): lighting is an engine, so no state.
package net.minecraft.world.level.lighting;

public class LevelLightEngine {
}
