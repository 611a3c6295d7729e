// Stand-in for Mojang's InputConstants (com.mojang.blaze3d.platform): key types and the key codes the mod names.
package com.mojang.blaze3d.platform;

public class InputConstants {
    public static final int KEY_K = 75;
    public static final int KEY_P = 80;
    public static final Key UNKNOWN = new Key(Type.KEYSYM, -1);

    public enum Type {
        KEYSYM,
        SCANCODE,
        MOUSE
    }

    public record Key(Type type, int value) {
        public int getValue() {
            return value;
        }
    }
}
