/*
 * Turns an active Doador entry into chat components: a colored badge for chat, and a
 * badge-plus-name line used as the in-world custom name. Colors come from hex strings in the
 * entry, tried in a fixed order, with gold as the last fallback.
 */
package br.com.torsania.truperpg.doador;

import br.com.torsania.truperpg.api.TrupeApiClient;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.network.chat.TextColor;

/**
 * Formata tags de Doador (prefixo, nome no mundo, chat).
 */
public final class DoadorFormatting {
    private DoadorFormatting() {}

    /** Prefixo da API na cor do Doador (fallback: [rótulo] em ouro). */
    static Component buildChatPrefix(TrupeApiClient.DoadorInfo doador) {
        if (doador == null || !doador.active()) {
            return Component.empty();
        }
        String prefix = doador.chatPrefix();
        // With no API prefix, the label is wrapped in brackets, so label X becomes "[X]".
        if (prefix == null || prefix.isBlank()) {
            prefix = "[" + doador.label() + "]";
        }
        MutableComponent badge = Component.literal(prefix);
        // Colors are tried in this order: nameColor, then badgeBackgroundColor, then
        // badgeTextColor. A blank or unparsable value falls through to the next.
        TextColor color = parseColor(doador.nameColor());
        if (color == null) {
            color = parseColor(doador.badgeBackgroundColor());
        }
        if (color == null) {
            color = parseColor(doador.badgeTextColor());
        }
        if (color != null) {
            badge.setStyle(Style.EMPTY.withColor(color));
        } else {
            badge.setStyle(Style.EMPTY.withColor(ChatFormatting.GOLD));
        }
        return badge;
    }

    /** Nome no mundo: [prefixo] NomeNoJogo via custom name. */
    static Component buildNameTag(TrupeApiClient.DoadorInfo doador, String playerName) {
        if (doador == null || !doador.active()) {
            // A missing or inactive entry produces just the plain player name.
            return Component.literal(playerName);
        }
        MutableComponent line = Component.empty();
        line.append(buildChatPrefix(doador));
        line.append(Component.literal(" "));
        line.append(Component.literal(playerName));
        return line;
    }

    /**
     * Accepts exactly six hex digits with an optional leading "#", so "#FF8800" gives RGB
     * 0xFF8800. Three digits such as "#F80", or non-hex text, yields null instead of throwing.
     */
    public static TextColor parseColor(String hex) {
        if (hex == null || hex.isBlank()) {
            return null;
        }
        String value = hex.trim();
        if (value.startsWith("#")) {
            value = value.substring(1);
        }
        if (value.length() != 6) {
            return null;
        }
        try {
            int rgb = Integer.parseInt(value, 16);
            return TextColor.fromRgb(rgb);
        } catch (NumberFormatException ignored) {
            return null;
        }
    }
}
