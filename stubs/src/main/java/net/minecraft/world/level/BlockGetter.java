// Stand-in for Minecraft's BlockGetter (net.minecraft.world.level): something blocks are read from; here only a type for parameters.
package net.minecraft.world.level;

public interface BlockGetter {
}
