// Stand-in for NeoForge/Minecraft's TriState (net.minecraft.util): allow, deny or leave the default.
package net.minecraft.util;

public enum TriState {
    TRUE, DEFAULT, FALSE
}
