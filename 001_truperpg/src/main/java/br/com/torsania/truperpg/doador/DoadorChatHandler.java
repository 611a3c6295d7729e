/*
 * Replaces the vanilla chat broadcast with a system message made of the sender's RPG rank tag,
 * class tag, optional Doador prefix and name, followed by the raw text. The event handler cancels
 * the original message and passes the formatting and broadcast to the server's executor. Donor
 * data comes from DoadorPlayerService, which yields null until the player's profile has loaded.
 */
package br.com.torsania.truperpg.doador;

import br.com.torsania.truperpg.TrupeRpg;
import br.com.torsania.truperpg.api.TrupeApiClient;
import br.com.torsania.truperpg.playerclass.ClassChatFormatting;
import br.com.torsania.truperpg.rpg.RpgRankUtil;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.ServerChatEvent;

/**
 * Sobrescreve o formato do chat do vanilla:
 * [Rank RPG] [Classe] [Doador] &lt;Nome&gt; mensagem
 */
public final class DoadorChatHandler {
    /**
     * LOWEST priority means this handler runs after listeners registered at higher priorities.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public void onServerChat(ServerChatEvent event) {
        ServerPlayer player = event.getPlayer();
        String raw = event.getRawText();
        // Blank messages are not cancelled, so they follow the normal vanilla path.
        if (raw == null || raw.isBlank()) {
            return;
        }

        event.setCanceled(true);
        player.level().getServer().execute(() -> handleChatOnServerThread(player, raw));
    }

    private void handleChatOnServerThread(ServerPlayer player, String raw) {
        TrupeApiClient.DoadorInfo doador = resolveDoador(player);
        MutableComponent line = buildChatLine(player, doador);
        line.append(Component.literal(raw));
        // The line is sent to every player as a chat system message rather than to the action bar
        // (overlay false), with the raw text appended as plain literal text.
        player.level().getServer().getPlayerList().broadcastSystemMessage(line, false);
    }

    /**
     * Produces for example "[Rank] [Class] [Doador] <Name> " with single spaces between parts. The
     * class and Doador parts are dropped when absent, and the rank tag always comes first with no
     * leading space.
     */
    private static MutableComponent buildChatLine(ServerPlayer player, TrupeApiClient.DoadorInfo doador) {
        MutableComponent line = Component.empty();
        line.append(buildRankTag(player));
        appendIfPresent(line, ClassChatFormatting.buildClassTag(player));
        if (doador != null && doador.active()) {
            appendIfPresent(line, DoadorFormatting.buildChatPrefix(doador));
        }
        line.append(Component.literal(" "));
        line.append(buildPlayerPrefix(player));
        return line;
    }

    /**
     * A null or blank part is skipped along with its separating space, so no double spaces appear.
     */
    private static void appendIfPresent(MutableComponent line, Component part) {
        if (part == null || part.getString().isBlank()) {
            return;
        }
        line.append(Component.literal(" "));
        line.append(part);
    }

    private static MutableComponent buildRankTag(ServerPlayer player) {
        int level = RpgRankUtil.getPlayerLevel(player.getUUID());
        return RpgRankUtil.buildRankComponent(level);
    }

    private static MutableComponent buildPlayerPrefix(ServerPlayer player) {
        String name = player.getGameProfile().name();
        MutableComponent line = Component.empty();
        line.append(Component.literal("<").withStyle(ChatFormatting.DARK_GRAY));
        line.append(Component.literal(name).withStyle(ChatFormatting.GRAY));
        line.append(Component.literal("> ").withStyle(ChatFormatting.DARK_GRAY));
        return line;
    }

    private TrupeApiClient.DoadorInfo resolveDoador(ServerPlayer player) {
        DoadorPlayerService service = TrupeRpg.getDoadorPlayerService();
        if (service == null) {
            return null;
        }
        return service.getDoador(player);
    }
}
