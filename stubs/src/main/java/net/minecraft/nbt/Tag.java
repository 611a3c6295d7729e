// Stand-in for Minecraft's NBT Tag (net.minecraft.nbt): a node of the NBT tree, with its binary type id.
package net.minecraft.nbt;

public interface Tag {
    byte getId();

    Tag copy();
}
