// Stand-in for Minecraft's StructureSet (net.minecraft.world.level.levelgen.structure): world generation data.
package net.minecraft.world.level.levelgen.structure;

public class StructureSet {
}
