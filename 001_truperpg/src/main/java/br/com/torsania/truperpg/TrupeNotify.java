/*
 * Sends player-facing messages. Short texts go to the client as a NotifyToastPayload packet, while
 * link buttons are built as chat components with an OpenUrl click event. Per-player duplicate
 * suppression keeps the last text and its send time in two concurrent maps keyed by UUID.
 * actionBar consults isDuplicate before every packet, and both toast and the Component overload
 * funnel into it.
 */
package br.com.torsania.truperpg;

import br.com.torsania.truperpg.network.TrupePayloads;

import java.net.URI;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Mensagens in-game: notificacoes enviadas ao cliente como toast e botoes no chat.
 */
public final class TrupeNotify
{
    /**
     * Window in milliseconds during which an identical text to the same player is dropped.
     */
    private static final long DUPLICATE_SUPPRESS_MS = 5_000L;
    /**
     * Entries are only put and never removed here, so each player who was sent a message keeps one
     * entry in each map.
     */
    private static final ConcurrentHashMap<UUID, String> LAST_MESSAGE = new ConcurrentHashMap<>();
    private static final ConcurrentHashMap<UUID, Long> LAST_SENT_MS = new ConcurrentHashMap<>();

    private TrupeNotify() {
    }

    /** Mensagem curta enviada ao cliente; a mesma mensagem repetida em 5 s e ignorada. */
    public static void actionBar(ServerPlayer player, String message) {
        if (player == null || message == null || message.isBlank()) {
            return;
        }
        if (isDuplicate(player.getUUID(), message)) {
            return;
        }
        PacketDistributor.sendToPlayer(
            player,
            new TrupePayloads.NotifyToastPayload(message)
        );
    }

    public static void actionBar(ServerPlayer player, Component message) {
        if (player == null || message == null) {
            return;
        }
        // getString flattens the component to plain text, so its styling and click events are not
        // sent.
        actionBar(player, message.getString());
    }

    /** Alias de actionBar. */
    public static void toast(ServerPlayer player, String message) {
        actionBar(player, message);
    }

    public static void sendOpenUrl(ServerPlayer player, String label, String url, ChatFormatting color) {
        if (player == null || label == null || label.isBlank() || url == null || url.isBlank()) {
            return;
        }
        MutableComponent message = Component.empty();
        message.append(Component.literal("[Trupe] ").withStyle(ChatFormatting.DARK_GRAY));
        // URI.create throws IllegalArgumentException on a malformed url, and that exception
        // propagates to the caller.
        message.append(
            Component.literal(label).withStyle(Style.EMPTY.withColor(color != null ? color : ChatFormatting.GOLD)
                .withUnderlined(Boolean.TRUE)
                .withClickEvent(new ClickEvent.OpenUrl(URI.create(url))))
        );
        player.sendSystemMessage(message);
    }

    /**
     * Example: the same text at t=0 and t=3000 ms is suppressed, and at t=6000 it is sent and the
     * time resets. A suppressed call does not refresh the time, so a text repeated every 3 s goes
     * out at 0, 6 s and 12 s.
     */
    private static boolean isDuplicate(UUID playerId, String message) {
        long now = System.currentTimeMillis();
        String lastMessage = LAST_MESSAGE.get(playerId);
        Long lastSent = LAST_SENT_MS.get(playerId);
        if (message.equals(lastMessage) && lastSent != null && now - lastSent < DUPLICATE_SUPPRESS_MS) {
            return true;
        }
        LAST_MESSAGE.put(playerId, message);
        LAST_SENT_MS.put(playerId, now);
        return false;
    }

    /**
     * Returns an empty component instead of null when the label or url is missing, so the result
     * can be appended without checks. Here the default color is green, while sendOpenUrl defaults
     * to gold.
     */
    public static MutableComponent openUrlButton(String label, String url, ChatFormatting color) {
        if (label == null || label.isBlank() || url == null || url.isBlank()) {
            return Component.empty();
        }
        ChatFormatting buttonColor = color != null ? color : ChatFormatting.GREEN;
        return Component.literal("[" + label.trim() + "]").withStyle(
            Style.EMPTY
                .withColor(buttonColor)
                .withBold(Boolean.TRUE)
                .withClickEvent(new ClickEvent.OpenUrl(URI.create(url)))
                .withHoverEvent(new HoverEvent.ShowText(Component.literal("Clique para abrir no navegador").withStyle(ChatFormatting.GRAY)))
        );
    }
}
