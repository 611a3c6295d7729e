package net.neoforged.neoforge.registries;

public class DeferredBlock<T> {
}
