/*
 * Builds the multi-line disconnect texts shown when the access gate refuses a login. Each text has
 * a gold bold header, a red bold title and a white body. The API-driven text also adds clickable
 * buttons for whichever link URLs the result carries, followed by a closing hint to reconnect.
 * PlayerAccessLoginHandler passes these components straight to a connection's disconnect.
 */
package br.com.torsania.truperpg.access;

import br.com.torsania.truperpg.TrupeNotify;
import br.com.torsania.truperpg.api.TrupeApiClient;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

/**
 * Componentes de texto do gate de acesso, com tag "TRUPE ACADEMY" e links Discord / Site.
 */
public final class AccessGateMessages {
    private AccessGateMessages() {
    }

    /**
     * Used when the gate is on but no API token is set. It depends on no API result, so it carries
     * no links.
     */
    public static Component buildServerMisconfigured() {
        MutableComponent msg = Component.empty();
        msg.append(Component.literal("TRUPE ACADEMY").withStyle(ChatFormatting.GOLD, ChatFormatting.BOLD));
        msg.append(Component.literal("\n\n"));
        msg.append(Component.literal("Servidor mal configurado").withStyle(ChatFormatting.RED, ChatFormatting.BOLD));
        msg.append(Component.literal("\n\n"));
        msg.append(Component.literal("O gate de acesso esta ativo, mas apiToken nao foi configurado no servidor.")
                .withStyle(ChatFormatting.WHITE));
        msg.append(Component.literal("\n"));
        msg.append(Component.literal("Contate a equipe do servidor.").withStyle(ChatFormatting.GRAY));
        return msg;
    }

    /**
     * Titulo e mensagem vem da API (com textos padrao se vazios), seguidos dos links clicaveis.
     */
    public static Component buildDisconnect(TrupeApiClient.AccessGateResult gate) {
        MutableComponent msg = Component.empty();
        msg.append(Component.literal("TRUPE ACADEMY").withStyle(ChatFormatting.GOLD, ChatFormatting.BOLD));
        msg.append(Component.literal("\n\n"));
        msg.append(Component.literal(safe(gate.title(), "Acesso negado"))
                .withStyle(ChatFormatting.RED, ChatFormatting.BOLD));
        msg.append(Component.literal("\n\n"));
        msg.append(Component.literal(safe(gate.message(), "Nao foi possivel entrar com esta conta."))
                .withStyle(ChatFormatting.WHITE));

        appendLinks(msg, gate);
        return msg;
    }

    /**
     * Each link line is added only when its URL is non-null and non-blank. With neither URL
     * present, the text goes from two line breaks straight to the reconnect hint.
     */
    private static void appendLinks(MutableComponent msg, TrupeApiClient.AccessGateResult gate) {
        msg.append(Component.literal("\n\n"));
        if (gate.discordLinkUrl() != null && !gate.discordLinkUrl().isBlank()) {
            msg.append(Component.literal("Discord: ").withStyle(ChatFormatting.YELLOW));
            msg.append(TrupeNotify.openUrlButton("Vincular Discord", gate.discordLinkUrl(), ChatFormatting.GREEN));
            msg.append(Component.literal("\n"));
        }
        if (gate.minecraftLinkUrl() != null && !gate.minecraftLinkUrl().isBlank()) {
            msg.append(Component.literal("Site: ").withStyle(ChatFormatting.YELLOW));
            msg.append(TrupeNotify.openUrlButton("Vincular Minecraft", gate.minecraftLinkUrl(), ChatFormatting.AQUA));
            msg.append(Component.literal("\n"));
        }
        msg.append(Component.literal("Depois de vincular, reconecte ao servidor.")
                .withStyle(ChatFormatting.DARK_GRAY));
    }

    /**
     * Blank counts as missing, so a title of "   " gets the fallback. Non-blank values are
     * trimmed, so " Banido " becomes "Banido".
     */
    private static String safe(String value, String fallback) {
        return (value == null || value.isBlank()) ? fallback : value.trim();
    }
}
