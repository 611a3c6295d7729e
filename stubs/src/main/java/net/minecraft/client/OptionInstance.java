// Stand-in for Minecraft's OptionInstance (net.minecraft.client): one option value.
package net.minecraft.client;

public class OptionInstance<T> {
    private final T value;

    public OptionInstance(T value) {
        this.value = value;
    }

    public T get() {
        return value;
    }
}
