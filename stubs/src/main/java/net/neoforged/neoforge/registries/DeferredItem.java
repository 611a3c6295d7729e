package net.neoforged.neoforge.registries;

public class DeferredItem<T> {
}
