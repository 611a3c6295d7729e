/*
 * Builds the kick screen for a player whose ban the site reports, from a ban-check result. build
 * fills a missing reason and banner with fixed Portuguese fallbacks and formats the ban time. It
 * picks an appeal link and stacks styled text rows and a clickable button into one component. The
 * link comes from the ban result when present, otherwise from the configured API base and appeal
 * path.
 */
package br.com.torsania.truperpg.moderation;

import br.com.torsania.truperpg.TrupeConfig;
import br.com.torsania.truperpg.TrupeNotify;
import br.com.torsania.truperpg.api.TrupeApiClient;

import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

/**
 * Mensagem de desconexão ao jogador banido (aviso direto, não mensagem global).
 */
public final class BanDisconnectMessage {
    /**
     * Shows day, month, year, hour and minute in a pt-BR locale. The zone is required because an
     * Instant has no calendar fields until a zone is applied; the server's default zone is used.
     */
    private static final DateTimeFormatter DATE_FMT =
            DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm", Locale.forLanguageTag("pt-BR"))
                    .withZone(ZoneId.systemDefault());

    private BanDisconnectMessage() {
    }

    /**
     * Rows in order: title, ban notice, reason, banner, optional date, appeal prompt, button and
     * hint. The date row is dropped when formatDate returns blank, that is when the result carries
     * no ban time.
     */
    public static Component build(TrupeApiClient.BanCheckResult ban) {
        String reason = safe(ban.reason(), "Nao informado");
        String bannedBy = safe(ban.bannedBy(), "Equipe Trupe");
        String bannedAt = formatDate(ban.bannedAt());
        String appealUrl = resolveAppealUrl(ban);

        MutableComponent message = Component.empty();
        message.append(Component.literal("TRUPE ACADEMY")
                .withStyle(ChatFormatting.GOLD, ChatFormatting.BOLD));
        message.append(Component.literal("\n\n"));
        message.append(Component.literal("Voce foi banido deste servidor.")
                .withStyle(ChatFormatting.RED, ChatFormatting.BOLD));
        message.append(Component.literal("\n\n"));

        message.append(labeledLine("Motivo", reason, ChatFormatting.WHITE));
        message.append(labeledLine("Banido por", bannedBy, ChatFormatting.WHITE));
        if (!bannedAt.isBlank()) {
            message.append(labeledLine("Data", bannedAt, ChatFormatting.WHITE));
        }

        message.append(Component.literal("\n\n"));
        message.append(Component.literal("Para solicitar revisao do ban:")
                .withStyle(ChatFormatting.YELLOW));
        message.append(Component.literal("\n"));
        message.append(TrupeNotify.openUrlButton("Abrir ticket de suporte", appealUrl, ChatFormatting.GREEN));
        message.append(Component.literal("\n"));
        message.append(Component.literal("Clique no botao acima para abrir o site no navegador.")
                .withStyle(ChatFormatting.GRAY));

        return message;
    }

    /**
     * Each labeled row begins with its own newline, so consecutive calls stack as separate rows
     * under the text before them.
     */
    private static MutableComponent labeledLine(String label, String value, ChatFormatting valueColor) {
        MutableComponent line = Component.literal("\n");
        line.append(Component.literal(label + ": ").withStyle(ChatFormatting.GRAY));
        line.append(Component.literal(value).withStyle(valueColor));
        return line;
    }

    /**
     * Example with no link in the result: base "X//" loses its trailing slashes to become "X", and
     * path "appeal" gains a leading slash, giving "X/appeal". With a blank base, only "/appeal" is
     * returned.
     */
    private static String resolveAppealUrl(TrupeApiClient.BanCheckResult ban) {
        if (ban.appealUrl() != null && !ban.appealUrl().isBlank()) {
            return ban.appealUrl();
        }
        String base = String.valueOf(TrupeConfig.API_URL.get() == null ? "" : TrupeConfig.API_URL.get()).trim()
                .replaceAll("/+$", "");
        String path = String.valueOf(TrupeConfig.BAN_APPEAL_PATH.get() == null ? "" : TrupeConfig.BAN_APPEAL_PATH.get()).trim();
        if (!path.startsWith("/")) {
            path = "/" + path;
        }
        return base.isEmpty() ? path : base + path;
    }

    /**
     * Parses the value as an ISO-8601 instant. Text that fails to parse is shown unchanged rather
     * than hidden.
     */
    private static String formatDate(String raw) {
        if (raw == null || raw.isBlank()) {
            return "";
        }
        try {
            return DATE_FMT.format(Instant.parse(raw));
        } catch (Exception ignored) {
            return raw;
        }
    }

    /**
     * Non-blank values are trimmed. Null or whitespace-only values become the fallback.
     */
    private static String safe(String value, String fallback) {
        return value == null || value.isBlank() ? fallback : value.trim();
    }
}
