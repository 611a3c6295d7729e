/*
 * Decides whether a player may write data to the site through its HTTP API, and explains refusals.
 * On a dedicated server any player with a resolvable server may write. On an integrated (solo)
 * server, writing needs a non-blank configured token and a fetched profile that is linked and has
 * the admin role. requireWriteAccess wraps canWriteToDatabase and sends denialMessage's text as a
 * toast. denialMessage repeats the same checks in order to choose which reason to show.
 */
package br.com.torsania.truperpg;

import br.com.torsania.truperpg.api.TrupeApiClient;
import br.com.torsania.truperpg.rpg.PlayerLinkCache;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/**
 * Regras de acesso in-game: em mundo solo, somente admins do site vinculados
 * podem salvar dados na API.
 */
public final class TrupeAccessGuard
{

    public static final String SOLO_DENY_MESSAGE =
        "Em mundo solo apenas admins vinculados podem salvar dados no site.";

    private TrupeAccessGuard() {
    }

    public static boolean isIntegratedServer(MinecraftServer server) {
        return TrupeServerMode.isIntegrated(server);
    }

    /**
     * A null player or a missing server denies; a dedicated server allows without contacting the
     * API.
     */
    public static boolean canWriteToDatabase(ServerPlayer player) {
        if (player == null || TrupeServerMode.serverOf(player) == null) {
            return false;
        }
        if (!TrupeServerMode.isIntegrated(player)) {
            return true;
        }
        return isLinkedSiteAdmin(player);
    }

    public static boolean requireWriteAccess(ServerPlayer player) {
        if (canWriteToDatabase(player)) {
            return true;
        }
        if (player != null) {
            TrupeNotify.actionBar(player, denialMessage(player));
        }
        return false;
    }

    /**
     * Unlike canWriteToDatabase, this checks the local PlayerLinkCache instead of fetching a
     * profile, and it applies in both server modes.
     */
    public static boolean requireLinkedAccount(ServerPlayer player) {
        if (player == null || TrupeServerMode.serverOf(player) == null) {
            return false;
        }
        String token = TrupeConfig.API_TOKEN.get();
        if (token == null || token.isBlank()) {
            return false;
        }
        return PlayerLinkCache.isLinked(player);
    }

    /**
     * A linked profile that reaches the end is taken to lack the admin role, so it gets
     * SOLO_DENY_MESSAGE; a dedicated-server refusal only happens for a null player or server.
     */
    public static String denialMessage(ServerPlayer player) {
        if (player == null || TrupeServerMode.serverOf(player) == null) {
            return "Sem permissao.";
        }
        if (!TrupeServerMode.isIntegrated(player)) {
            return "Sem permissao.";
        }
        String token = TrupeConfig.API_TOKEN.get();
        if (token == null || token.isBlank()) {
            return "Mod nao configurado: apiToken ausente.";
        }
        var api = TrupeApiClient.forServer(TrupeServerMode.serverOf(player), token);
        var profile = api.fetchPlayerProfile(player.getUUID(), player.getGameProfile().name());
        if (!profile.linked()) {
            return "Conta nao vinculada. Vincule no site oficial do servidor.";
        }
        return SOLO_DENY_MESSAGE;
    }

    private static boolean isLinkedSiteAdmin(ServerPlayer player) {
        String token = TrupeConfig.API_TOKEN.get();
        if (token == null || token.isBlank()) {
            return false;
        }
        var api = TrupeApiClient.forServer(TrupeServerMode.serverOf(player), token);
        var profile = api.fetchPlayerProfile(player.getUUID(), player.getGameProfile().name());
        if (!profile.linked()) {
            return false;
        }
        // The role match ignores case, so "Admin" or "ADMIN" pass; a null role denies.
        return profile.role() != null && profile.role().equalsIgnoreCase("admin");
    }
}
