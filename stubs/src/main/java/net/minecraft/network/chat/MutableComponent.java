// Stand-in for Minecraft's MutableComponent (net.minecraft.network.chat): a Component whose siblings and style can be changed.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.List;
import java.util.function.UnaryOperator;
import net.minecraft.ChatFormatting;

public class MutableComponent implements Component {
    private final ComponentContents contents;
    private final List<Component> siblings = new ArrayList<>();
    private Style style = Style.EMPTY;

    public MutableComponent(ComponentContents contents) {
        this.contents = contents;
    }

    public ComponentContents getContents() {
        return contents;
    }

    public Style getStyle() {
        return style;
    }

    public List<Component> getSiblings() {
        return siblings;
    }

    public MutableComponent setStyle(Style style) {
        this.style = style;
        return this;
    }

    public MutableComponent append(Component sibling) {
        siblings.add(sibling);
        return this;
    }

    public MutableComponent append(String text) {
        return append(Component.literal(text));
    }

    /**
     * Replaces the whole style here, unlike Minecraft, which merges the given style over the
     * current one so that its unset fields keep the old values.
     */
    public MutableComponent withStyle(Style style) {
        return setStyle(style);
    }

    public MutableComponent withStyle(UnaryOperator<Style> modifier) {
        return setStyle(modifier.apply(style));
    }

    public MutableComponent withStyle(ChatFormatting... formats) {
        Style result = style;
        for (ChatFormatting format : formats) {
            result = result.applyFormat(format);
        }
        return setStyle(result);
    }

    public MutableComponent withColor(int rgb) {
        return setStyle(style.withColor(rgb));
    }

    @Override
    public String toString() {
        return "MutableComponent[" + contents + ", style=" + style + ", siblings=" + siblings + "]";
    }
}
