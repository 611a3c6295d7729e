package net.neoforged.neoforge.registries;

public class DeferredHolder<T, U> {
}
