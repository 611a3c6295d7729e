// Stand-in for Minecraft's InputWithModifiers (net.minecraft.client.input): an input carrying GLFW modifier bits.
package net.minecraft.client.input;

public interface InputWithModifiers {
    int modifiers();

    default boolean hasShiftDown() {
        return (modifiers() & 1) != 0;
    }
}
