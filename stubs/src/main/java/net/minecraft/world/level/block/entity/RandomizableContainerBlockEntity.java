package net.minecraft.world.level.block.entity;

public class RandomizableContainerBlockEntity {
}
