// Stand-in for Minecraft's Font (net.minecraft.client.gui): fixed-width text metrics (6 px per char, 9 px lines).
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.util.FormattedCharSequence;

public class Font {
    public final int lineHeight = 9;

    /**
     * Every code point counts 6 px here, whereas Minecraft's Font adds up each glyph's own
     * advance, so narrow or wide characters measure differently.
     */
    public int width(String text) {
        return text == null ? 0 : text.codePointCount(0, text.length()) * 6;
    }

    public List<FormattedCharSequence> split(FormattedText text, int maxWidth) {
        List<FormattedCharSequence> lines = new ArrayList<>();
        StringBuilder line = new StringBuilder();
        // Lines are rebuilt from plain strings, so styles in the text are lost here, unlike
        // Minecraft's splitter, which keeps them.
        for (String word : text.getString().split(" ")) {
            String candidate = line.isEmpty() ? word : line + " " + word;
            if (!line.isEmpty() && width(candidate) > maxWidth) {
                lines.add(Component.literal(line.toString()).getVisualOrderText());
                line.setLength(0);
                line.append(word);
            } else {
                line.setLength(0);
                line.append(candidate);
            }
        }
        if (!line.isEmpty()) {
            lines.add(Component.literal(line.toString()).getVisualOrderText());
        }
        return lines;
    }
}
