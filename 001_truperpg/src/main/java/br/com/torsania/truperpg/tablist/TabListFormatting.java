/*
 * Builds the tab list header and the footer variants as styled chat components. The header shows a
 * fixed title and the current online player count. Each footer first shows the site account state
 * (loading, unlinked, error, or linked with name, balance and an optional donor label) and then
 * ends with the same kills and deaths line from appendCombatStats.
 */
package br.com.torsania.truperpg.tablist;

import br.com.torsania.truperpg.api.TrupeApiClient;
import br.com.torsania.truperpg.doador.DoadorFormatting;
import br.com.torsania.truperpg.economy.EconomyService;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.network.chat.TextColor;
import net.minecraft.server.MinecraftServer;

/**
 * Cabecalho e rodapes da tab list: servidor e jogadores online em cima; conta do site e
 * abates/mortes embaixo.
 */
public final class TabListFormatting {

    private TabListFormatting() {
    }

    public static Component buildHeader(MinecraftServer server) {
        MutableComponent header = Component.empty();
        header.append(Component.literal("TRUPE ACADEMY").withStyle(ChatFormatting.GOLD, ChatFormatting.BOLD));
        header.append(Component.literal("\n"));
        header.append(Component.literal("Jogadores online: ").withStyle(ChatFormatting.GRAY));
        // The count is read at build time, so the header shows a new number only when it is built
        // again.
        header.append(Component.literal(String.valueOf(server.getPlayerList().getPlayerCount()))
                .withStyle(ChatFormatting.WHITE));
        return header;
    }

    /**
     * The stats are passed in separately from the site data, so they appear even before the site
     * answers.
     */
    public static Component buildLoadingFooter(PlayerCombatStatsStore.CombatStats stats) {
        MutableComponent footer = Component.empty();
        footer.append(Component.literal("Carregando dados do site...").withStyle(ChatFormatting.GRAY));
        appendCombatStats(footer, stats);
        return footer;
    }

    /**
     * Tells the player to link with /trupe link <codigo>; the stats line still follows below.
     */
    public static Component buildUnlinkedFooter(PlayerCombatStatsStore.CombatStats stats) {
        MutableComponent footer = Component.empty();
        footer.append(Component.literal("Conta nao vinculada").withStyle(ChatFormatting.RED));
        footer.append(Component.literal("\n"));
        footer.append(Component.literal("Use /trupe link <codigo>").withStyle(ChatFormatting.YELLOW));
        appendCombatStats(footer, stats);
        return footer;
    }

    public static Component buildErrorFooter(PlayerCombatStatsStore.CombatStats stats) {
        MutableComponent footer = Component.empty();
        footer.append(Component.literal("Nao foi possivel carregar os dados do site.").withStyle(ChatFormatting.RED));
        appendCombatStats(footer, stats);
        return footer;
    }

    public static Component buildLinkedFooter(TrupeApiClient.PlayerProfile profile,
            PlayerCombatStatsStore.CombatStats stats) {
        MutableComponent footer = Component.empty();
        footer.append(Component.literal("Site: ").withStyle(ChatFormatting.GRAY));
        footer.append(Component.literal(profile.siteUsername())
                .withStyle(ChatFormatting.AQUA));
        footer.append(Component.literal("  Saldo: ").withStyle(ChatFormatting.GRAY));
        footer.append(Component.literal(EconomyService.formatPrice(profile.coins())).withStyle(ChatFormatting.GOLD));
        TrupeApiClient.DoadorInfo doador = profile.doador();
        // The donor line is added only for an active donor; a null or inactive doador leaves the
        // footer with two lines, account and stats.
        if (doador != null && doador.active()) {
            TextColor color = DoadorFormatting.parseColor(doador.nameColor());
            footer.append(Component.literal("\n"));
            footer.append(Component.literal("Doador: ").withStyle(ChatFormatting.GRAY));
            footer.append(Component.literal(doador.label())
                    .withStyle(color != null ? Style.EMPTY.withColor(color) : Style.EMPTY.withColor(ChatFormatting.GOLD)));
        }
        appendCombatStats(footer, stats);
        return footer;
    }

    private static void appendCombatStats(MutableComponent footer, PlayerCombatStatsStore.CombatStats stats) {
        // The leading newline puts the stats on their own last line in every footer; for kills 3
        // and deaths 1 it reads Abates: 3  Mortes: 1.
        footer.append(Component.literal("\n"));
        footer.append(Component.literal("Abates: ").withStyle(ChatFormatting.GRAY));
        footer.append(Component.literal(String.valueOf(stats.kills())).withStyle(ChatFormatting.GREEN));
        footer.append(Component.literal("  Mortes: ").withStyle(ChatFormatting.GRAY));
        footer.append(Component.literal(String.valueOf(stats.deaths())).withStyle(ChatFormatting.RED));
    }
}
