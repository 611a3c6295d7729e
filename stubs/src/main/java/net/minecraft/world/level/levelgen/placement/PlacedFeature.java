// Stand-in for Minecraft's PlacedFeature (net.minecraft.world.level.levelgen.placement): world generation data.
package net.minecraft.world.level.levelgen.placement;

public class PlacedFeature {
}
