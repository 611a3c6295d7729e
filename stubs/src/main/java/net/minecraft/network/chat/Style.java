// Stand-in for Minecraft's Style (net.minecraft.network.chat): immutable text style (colour, bold, italic, underline, click/hover events).
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

public record Style(TextColor getColor, Boolean bold, Boolean italic, Boolean underlined, ClickEvent getClickEvent,
        HoverEvent getHoverEvent) {
    public static final Style EMPTY = new Style(null, null, null, null, null, null);

    public Style withColor(TextColor color) {
        return new Style(color, bold, italic, underlined, getClickEvent, getHoverEvent);
    }

    public Style withColor(int rgb) {
        return withColor(TextColor.fromRgb(rgb));
    }

    public Style withColor(ChatFormatting format) {
        return format == null || format.getColor() == null ? withColor((TextColor) null) : withColor(format.getColor());
    }

    public Style withBold(Boolean bold) {
        return new Style(getColor, bold, italic, underlined, getClickEvent, getHoverEvent);
    }

    public Style withItalic(Boolean italic) {
        return new Style(getColor, bold, italic, underlined, getClickEvent, getHoverEvent);
    }

    public Style withUnderlined(Boolean underlined) {
        return new Style(getColor, bold, italic, underlined, getClickEvent, getHoverEvent);
    }

    public Style withClickEvent(ClickEvent clickEvent) {
        return new Style(getColor, bold, italic, underlined, clickEvent, getHoverEvent);
    }

    public Style withHoverEvent(HoverEvent hoverEvent) {
        return new Style(getColor, bold, italic, underlined, getClickEvent, hoverEvent);
    }

    public Style applyFormat(ChatFormatting format) {
        return format == ChatFormatting.BOLD ? withBold(true) : withColor(format);
    }
}
