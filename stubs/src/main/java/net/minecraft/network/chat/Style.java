// Stand-in for Minecraft's Style (net.minecraft.network.chat): immutable text style (colour, bold, italic, underline, click/hover events).
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

public record Style(TextColor color, Boolean bold, Boolean italic, Boolean underlined, ClickEvent clickEvent,
        HoverEvent hoverEvent) {
    public static final Style EMPTY = new Style(null, null, null, null, null, null);

    public TextColor getColor() {
        return color;
    }

    public ClickEvent getClickEvent() {
        return clickEvent;
    }

    public Style withColor(TextColor color) {
        return new Style(color, bold, italic, underlined, clickEvent, hoverEvent);
    }

    public Style withColor(int rgb) {
        return withColor(TextColor.fromRgb(rgb));
    }

    public Style withColor(ChatFormatting format) {
        return format == null || format.getColor() == null ? withColor((TextColor) null) : withColor(format.getColor());
    }

    public Style withBold(Boolean bold) {
        return new Style(color, bold, italic, underlined, clickEvent, hoverEvent);
    }

    public Style withItalic(Boolean italic) {
        return new Style(color, bold, italic, underlined, clickEvent, hoverEvent);
    }

    public Style withUnderlined(Boolean underlined) {
        return new Style(color, bold, italic, underlined, clickEvent, hoverEvent);
    }

    public Style withClickEvent(ClickEvent clickEvent) {
        return new Style(color, bold, italic, underlined, clickEvent, hoverEvent);
    }

    public Style withHoverEvent(HoverEvent hoverEvent) {
        return new Style(color, bold, italic, underlined, clickEvent, hoverEvent);
    }

    public Style applyFormat(ChatFormatting format) {
        // Only BOLD sets a flag here; every other format goes to withColor, so ITALIC clears the
        // colour, where Minecraft sets the matching flag instead.
        return format == ChatFormatting.BOLD ? withBold(true) : withColor(format);
    }
}
