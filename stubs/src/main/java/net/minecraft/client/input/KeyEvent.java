// Stand-in for Minecraft's KeyEvent (net.minecraft.client.input): a key press, plain record.
package net.minecraft.client.input;

public record KeyEvent(int key, int scancode, int modifiers) implements InputWithModifiers {
    public boolean isEscape() {
        return key == 256;
    }
}
