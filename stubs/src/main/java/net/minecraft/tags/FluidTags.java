package net.minecraft.tags;

public class FluidTags {
}
