package net.minecraft.tags;

public class BlockTags {
}
