/*
 * Registers a /votar command that, for a player source, sends a clickable gold vote link, a gray
 * chat note and an action-bar hint. The link is the configured API base URL with "/votar"
 * appended. When that setting is null or blank, a fixed fallback URL is used.
 */
package br.com.torsania.truperpg;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

public final class VoteCommands {
    private VoteCommands() {
    }

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.literal("votar")
                .executes(ctx -> openVotePage(ctx.getSource())));
    }

    private static String voteUrl() {
        String base = TrupeConfig.API_URL.get();
        if (base == null || base.isBlank()) {
            return "https://www.vote-site.example/votar";
        }
        // Strips one trailing slash, so a base of "x/" yields "x/votar" instead of "x//votar".
        // Only a single slash is removed.
        if (base.endsWith("/")) {
            base = base.substring(0, base.length() - 1);
        }
        return base + "/votar";
    }

    private static int openVotePage(CommandSourceStack source) throws CommandSyntaxException {
        // Throws for sources that are not players, such as the console, so the command fails there
        // instead of sending anything.
        ServerPlayer player = source.getPlayerOrException();
        final String url = voteUrl();
        TrupeNotify.sendOpenUrl(player, "Clique aqui para votar no site", url, ChatFormatting.GOLD);
        player.sendSystemMessage(Component.literal("[Trupe] Vote no servidor e ganhe "
                + "10 moedas a cada 12 horas.").withStyle(ChatFormatting.GRAY));
        TrupeNotify.actionBar(player, "Abra o link no chat para votar e receber moedas!");
        // Returns 1 to report one successful execution to Brigadier.
        return 1;
    }
}
