/*
 * Removes entries from the vanilla profile and IP ban lists so that bans are decided by the site
 * check instead. clearVanillaBanLists empties both lists on a dedicated server and saves only a
 * list that changed. clearPlayerFromVanillaLists removes just the profile entries of one joining
 * player. Save errors are logged and not rethrown, so the in-memory lists stay cleared even when
 * the files were not written.
 */
package br.com.torsania.truperpg.moderation;

import br.com.torsania.truperpg.TrupeRpg;
import br.com.torsania.truperpg.TrupeServerMode;

import com.mojang.authlib.GameProfile;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.players.IpBanList;
import net.minecraft.server.players.IpBanListEntry;
import net.minecraft.server.players.NameAndId;
import net.minecraft.server.players.UserBanList;
import net.minecraft.server.players.UserBanListEntry;

/**
 * Limpa listas de ban do Minecraft no servidor (jsons vanilla). Bans passam a vir do site Trupe.
 */
public final class ModerationBanCleanup {
    private ModerationBanCleanup() {
    }

    /**
     * Does nothing for a null or integrated server. The info line is logged only when at least one
     * entry was removed.
     */
    public static void clearVanillaBanLists(MinecraftServer server) {
        if (server == null || TrupeServerMode.isIntegrated(server)) {
            return;
        }
        UserBanList userBans = server.getPlayerList().getBans();
        IpBanList ipBans = server.getPlayerList().getIpBans();
        int profiles = clearUserBans(userBans);
        int ips = clearIpBans(ipBans);
        try {
            if (profiles > 0) {
                userBans.save();
            }
            if (ips > 0) {
                ipBans.save();
            }
        } catch (Exception e) {
            TrupeRpg.LOGGER.warn("Falha ao salvar listas de ban apos limpeza: {}", e.getMessage());
        }
        if (profiles > 0 || ips > 0) {
            TrupeRpg.LOGGER.info(
                    "Moderacao Trupe: listas vanilla limpas ({} perfil(is), {} IP(s)). Bans agora sao validados pelo site.",
                    profiles,
                    ips
            );
        }
    }

    /**
     * An entry matches when its UUID equals the profile id or its name equals the profile name
     * ignoring case. An entry stored under another UUID with the same name is therefore removed
     * too. The loop walks a copy because removal changes the live collection.
     */
    static void clearPlayerFromVanillaLists(MinecraftServer server, GameProfile profile) {
        if (server == null || profile == null || profile.id() == null || profile.name() == null) {
            return;
        }
        UserBanList userBans = server.getPlayerList().getBans();
        boolean removedProfile = false;
        for (UserBanListEntry entry : List.copyOf(userBans.getEntries())) {
            NameAndId user = entry.getUser();
            if (user == null) {
                continue;
            }
            if (profile.id().equals(user.id()) || profile.name().equalsIgnoreCase(user.name())) {
                removedProfile |= userBans.remove(user);
            }
        }
        if (removedProfile) {
            try {
                userBans.save();
            } catch (Exception e) {
                TrupeRpg.LOGGER.warn("Falha ao limpar ban vanilla de {}: {}", profile.name(), e.getMessage());
            }
        }
    }

    /**
     * Collects users first and removes them in a second loop, so the collection is not changed
     * while being iterated. Entries without a user stay in place and are not counted.
     */
    private static int clearUserBans(UserBanList userBans) {
        List<NameAndId> users = new ArrayList<>();
        for (UserBanListEntry entry : userBans.getEntries()) {
            NameAndId user = entry.getUser();
            if (user != null) {
                users.add(user);
            }
        }
        int removed = 0;
        for (NameAndId user : users) {
            if (userBans.remove(user)) {
                removed++;
            }
        }
        return removed;
    }

    /**
     * Uses the same two-pass removal as for profiles. Entries with a null or blank address are
     * skipped and remain.
     */
    private static int clearIpBans(IpBanList ipBans) {
        List<String> ips = new ArrayList<>();
        for (IpBanListEntry entry : ipBans.getEntries()) {
            String ip = entry.getUser();
            if (ip != null && !ip.isBlank()) {
                ips.add(ip);
            }
        }
        int removed = 0;
        for (String ip : ips) {
            if (ipBans.remove(ip)) {
                removed++;
            }
        }
        return removed;
    }
}
