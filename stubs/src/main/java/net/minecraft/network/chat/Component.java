// Stand-in for Minecraft's Component (net.minecraft.network.chat): contents (literal text or translation key), siblings and a style.
package net.minecraft.network.chat;

import com.mojang.brigadier.Message;
import java.util.List;
import net.minecraft.util.FormattedCharSequence;

public interface Component extends FormattedText, Message {
    ComponentContents getContents();

    Style getStyle();

    List<Component> getSiblings();

    static MutableComponent literal(String text) {
        return new MutableComponent(new ComponentContents.Literal(text));
    }

    static MutableComponent translatable(String key, Object... args) {
        return new MutableComponent(new ComponentContents.Translatable(key, args));
    }

    static MutableComponent empty() {
        return literal("");
    }

    @Override
    default String getString() {
        StringBuilder text = new StringBuilder(getContents().getString());
        getSiblings().forEach(sibling -> text.append(sibling.getString()));
        return text.toString();
    }

    default MutableComponent copy() {
        MutableComponent copy = new MutableComponent(getContents()).setStyle(getStyle());
        getSiblings().forEach(copy::append);
        return copy;
    }

    default FormattedCharSequence getVisualOrderText() {
        // Flattens all siblings into one text under the root's style alone; vanilla keeps each
        // sibling's own style in the sequence.
        return new VisualText(getString(), getStyle());
    }

    record VisualText(String text, Style style) implements FormattedCharSequence {
    }
}
