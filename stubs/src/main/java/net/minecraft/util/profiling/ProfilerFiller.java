package net.minecraft.util.profiling;

public class ProfilerFiller {
}
