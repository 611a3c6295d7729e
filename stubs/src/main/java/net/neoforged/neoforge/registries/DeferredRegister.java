package net.neoforged.neoforge.registries;

public class DeferredRegister<T> {
}
