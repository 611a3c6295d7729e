// Stand-in for Minecraft's FormattedCharSequence (net.minecraft.util): a styled line of text ready to draw.
package net.minecraft.util;

public interface FormattedCharSequence {
    FormattedCharSequence EMPTY = new FormattedCharSequence() { };
}
