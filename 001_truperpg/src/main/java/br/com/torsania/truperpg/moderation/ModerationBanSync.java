/*
 * Applies site moderation commands to the server. tryHandle parses a text payload, either
 * "trupeban name reason" or "pardon/unban name [uuid] [ip]", and returns null when it does not
 * apply. Otherwise it returns a Result with a success flag and a message. A Trupe ban passes the
 * player to ModerationService.kickOnlineIfPresent, IP-bans the address they are connected from and
 * reports that address to the site. A pardon removes matching profile and IP entries and saves the
 * changed files. Site API calls happen only when an API token is configured.
 */
package br.com.torsania.truperpg.moderation;

import br.com.torsania.truperpg.TrupeConfig;
import br.com.torsania.truperpg.TrupeRpg;
import br.com.torsania.truperpg.api.TrupeApiClient;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.IpBanList;
import net.minecraft.server.players.IpBanListEntry;
import net.minecraft.server.players.NameAndId;
import net.minecraft.server.players.PlayerList;
import net.minecraft.server.players.UserBanList;
import net.minecraft.server.players.UserBanListEntry;

/**
 * Aplica no servidor Minecraft os bans/desbans vindos do site ({@code trupeban}, {@code pardon}, {@code unban}).
 */
public final class ModerationBanSync {
    public record Result(boolean success, String output) {
    }

    private ModerationBanSync() {
    }

    /**
     * Example: "/trupeban abc spam and more" loses its slash, giving name "abc". A three-way split
     * keeps the reason's spaces, giving "spam and more"; without a reason, "Banido" is used. For a
     * pardon, each token after the name is tried as a UUID, then as an IP. Later tokens overwrite
     * earlier ones, and unrecognised tokens are ignored.
     */
    public static Result tryHandle(MinecraftServer server, String rawPayload) {
        String payload = normalizePayload(rawPayload);
        if (payload.isEmpty()) {
            return null;
        }

        String[] parts = payload.split("\\s+");
        String command = parts[0].toLowerCase(Locale.ROOT);

        if ("trupeban".equals(command)) {
            if (parts.length < 2) {
                return new Result(false, "Informe o jogador para banir.");
            }
            String username = parts[1];
            String reason = parts.length >= 3 ? payload.split("\\s+", 3)[2] : "Banido";
            return applyTrupeBan(server, username, reason);
        }

        if (!"pardon".equals(command) && !"unban".equals(command)) {
            return null;
        }

        if (parts.length < 2) {
            return new Result(false, "Informe o jogador para desbanir.");
        }

        String username = parts[1];
        UUID uuid = null;
        String explicitIp = null;
        for (int i = 2; i < parts.length; i++) {
            UUID parsedUuid = parseUuid(parts[i]);
            if (parsedUuid != null) {
                uuid = parsedUuid;
                continue;
            }
            String parsedIp = normalizeIpAddress(parts[i]);
            if (parsedIp != null) {
                explicitIp = parsedIp;
            }
        }

        return pardon(server, username, uuid, explicitIp);
    }

    /**
     * Pardons without an explicit IP, so the IP step can only use the address of the player if
     * they are online.
     */
    static Result pardonVanillaLists(MinecraftServer server, String username, UUID hintedUuid) {
        return pardon(server, username, hintedUuid, null);
    }

    static String resolveOnlineIp(MinecraftServer server, String username) {
        if (server == null || username == null || username.isBlank()) {
            return null;
        }
        ServerPlayer online = ModerationPlayerLookup.findOnline(server, username);
        if (online != null && online.connection != null && online.connection.getRemoteAddress() != null) {
            return extractHostAddress(online.connection.getRemoteAddress().toString());
        }
        return null;
    }

    /**
     * Skips addresses that are already banned, so repeating a ban adds no duplicate entry and does
     * not rewrite the file. The source defaults to "Trupe", and a save failure is only logged.
     */
    static void addIpBan(MinecraftServer server, String ip, String source, String reason) {
        if (server == null || ip == null || ip.isBlank()) {
            return;
        }
        IpBanList ipBans = server.getPlayerList().getIpBans();
        if (ipBans.isBanned(ip)) {
            return;
        }
        ipBans.add(new IpBanListEntry(
                ip,
                null,
                source == null ? "Trupe" : source,
                null,
                reason
        ));
        try {
            ipBans.save();
        } catch (Exception e) {
            TrupeRpg.LOGGER.warn("Falha ao salvar ban de IP {}: {}", ip, e.getMessage());
        }
    }

    /**
     * Sends the captured address to the site asynchronously. Only a non-null result that is not ok
     * gets logged.
     */
    private static void reportBanIp(String username, String ip) {
        TrupeApiClient api = createApi();
        if (api == null || username == null || ip == null) {
            return;
        }
        api.updateBanIpAsync(username, ip, result -> {
            if (result != null && !result.ok()) {
                TrupeRpg.LOGGER.warn("Falha ao registrar IP do ban de {}: {}", username, result.error());
            }
        });
    }

    /**
     * Prefers the site's record when the API is configured and reports the player as banned,
     * passing the online UUID when there is one. Otherwise it builds a local banned record with
     * the given reason and "Painel Trupe" as banner.
     */
    private static TrupeApiClient.BanCheckResult resolveBanDetails(MinecraftServer server, String username,
            String fallbackReason) {
        TrupeApiClient api = createApi();
        if (api != null) {
            ServerPlayer online = ModerationPlayerLookup.findOnline(server, username);
            TrupeApiClient.BanCheckResult fromApi = api.checkBan(username, online != null ? online.getUUID() : null);
            if (fromApi != null && fromApi.banned()) {
                return fromApi;
            }
        }
        return TrupeApiClient.BanCheckResult.banned(fallbackReason, "Painel Trupe", null, null);
    }

    /**
     * Returns null when no token is set, which turns every API step in this class into a no-op.
     */
    private static TrupeApiClient createApi() {
        String token = TrupeConfig.API_TOKEN.get();
        if (token == null || token.isBlank()) {
            return null;
        }
        return new TrupeApiClient(TrupeConfig.API_URL.get(), token);
    }

    /**
     * The IP is read before kickOnlineIfPresent runs, while the player's connection can still be
     * looked up. An offline player is still passed to the kick step but gets no IP ban or report.
     */
    private static Result applyTrupeBan(MinecraftServer server, String username, String reason) {
        String target = normalizeUsername(username);
        if (target == null) {
            return new Result(false, "Nome de jogador invalido.");
        }

        String ip = resolveOnlineIp(server, target);
        TrupeApiClient.BanCheckResult pendingBan = resolveBanDetails(server, target, reason);
        ModerationService.kickOnlineIfPresent(server, target, pendingBan);
        if (ip != null) {
            addIpBan(server, ip, "Painel Trupe", reason);
            reportBanIp(target, ip);
        }
        return new Result(
                true,
                ip != null
                        ? "Ban Trupe aplicado (kick + IP " + ip + ")."
                        : "Ban Trupe aplicado (jogador offline, IP nao capturado)."
        );
    }

    /**
     * Saves only the lists that changed. A save failure returns a failed Result even though the
     * entries are already gone from memory. When neither list changed, the method returns null. On
     * success the message names the touched files, e.g. "banned-players.json, banned-ips.json".
     */
    private static Result pardon(MinecraftServer server, String username, UUID hintedUuid, String explicitIp) {
        String target = normalizeUsername(username);
        if (target == null) {
            return new Result(false, "Nome de jogador invalido.");
        }

        PlayerList playerList = server.getPlayerList();
        UserBanList userBans = playerList.getBans();
        IpBanList ipBans = playerList.getIpBans();
        List<String> removedFrom = new ArrayList<>();

        boolean removedProfile = removeProfileBans(userBans, server, target, hintedUuid, removedFrom);
        boolean removedIp = removeIpBans(server, ipBans, target, explicitIp, removedFrom);

        try {
            if (removedProfile) {
                userBans.save();
            }
            if (removedIp) {
                ipBans.save();
            }
        } catch (Exception e) {
            TrupeRpg.LOGGER.error("Falha ao salvar listas de ban para {}: {}", target, e.getMessage());
            return new Result(false, "Ban removido da memoria, mas falhou ao salvar no disco.");
        }

        if (!removedProfile && !removedIp) {
            return null;
        }

        String output = removedFrom.isEmpty()
                ? "Ban removido no servidor."
                : String.join(", ", removedFrom);
        TrupeRpg.LOGGER.info("Desban sincronizado para {}: {}", target, output);
        return new Result(true, output);
    }

    /**
     * Removes in three steps so an entry is found however it was keyed. First go entries whose
     * name matches ignoring case or whose UUID equals the hint. Next goes a key of the hinted or
     * resolved UUID with the target name, then a key of the offline-mode UUID. Any removal records
     * the profile list file name.
     */
    private static boolean removeProfileBans(
            UserBanList userBans,
            MinecraftServer server,
            String target,
            UUID hintedUuid,
            List<String> removedFrom
    ) {
        boolean removed = false;

        for (UserBanListEntry entry : List.copyOf(userBans.getEntries())) {
            NameAndId user = entry.getUser();
            if (user != null && (namesMatch(user.name(), target) || uuidMatches(user.id(), hintedUuid))) {
                if (userBans.remove(user)) {
                    removed = true;
                }
            }
        }

        UUID resolvedUuid = hintedUuid != null ? hintedUuid : resolveUuid(server, userBans, target);
        if (resolvedUuid != null) {
            if (userBans.remove(new NameAndId(resolvedUuid, target))) {
                removed = true;
            }
        }

        if (userBans.remove(new NameAndId(createOfflineUuid(target), target))) {
            removed = true;
        }

        if (removed) {
            removedFrom.add("banned-players.json");
        }
        return removed;
    }

    /**
     * The online player's current address is tried only when the explicit IP is absent or removed
     * nothing.
     */
    private static boolean removeIpBans(
            MinecraftServer server,
            IpBanList ipBans,
            String target,
            String explicitIp,
            List<String> removedFrom
    ) {
        boolean removed = false;

        if (explicitIp != null && ipBans.remove(explicitIp)) {
            removed = true;
        }

        if (!removed) {
            String onlineIp = resolveOnlineIp(server, target);
            if (onlineIp != null && ipBans.remove(onlineIp)) {
                removed = true;
            }
        }

        if (!removed) {
            return false;
        }

        removedFrom.add("banned-ips.json");
        return true;
    }

    /**
     * Accepts four dot-separated groups of one to three digits. It also accepts a string of hex
     * digits and colons that contains a colon and is at most 45 characters. Anything else yields
     * null.
     */
    private static String normalizeIpAddress(String raw) {
        if (raw == null || raw.isBlank()) {
            return null;
        }
        String value = raw.trim();
        if (value.matches("^\\d{1,3}(\\.\\d{1,3}){3}$")) {
            return value;
        }
        if (value.contains(":") && value.matches("^[0-9a-fA-F:]+$") && value.length() <= 45) {
            return value;
        }
        return null;
    }

    /**
     * Strips a leading slash, and for "[host]:port" returns the text inside the brackets. With
     * exactly one colon, the port is cut off. Text with several colons and no brackets is returned
     * whole, since an unbracketed IPv6 address cannot be split on a colon.
     */
    private static String extractHostAddress(String raw) {
        if (raw == null || raw.isBlank()) {
            return null;
        }
        String value = raw.trim();
        if (value.startsWith("/")) {
            value = value.substring(1);
        }
        if (value.startsWith("[")) {
            int end = value.indexOf(']');
            if (end > 1) {
                return value.substring(1, end);
            }
        }
        int colon = value.lastIndexOf(':');
        if (colon > 0 && value.indexOf(':') == colon) {
            return value.substring(0, colon);
        }
        return value;
    }

    /**
     * Uses the online player's UUID first, then the UUID of the first ban entry whose name matches
     * ignoring case. Returns null if neither is found.
     */
    private static UUID resolveUuid(MinecraftServer server, UserBanList userBans, String username) {
        ServerPlayer online = ModerationPlayerLookup.findOnline(server, username);
        if (online != null) {
            return online.getUUID();
        }
        for (UserBanListEntry entry : userBans.getEntries()) {
            NameAndId user = entry.getUser();
            if (user != null && namesMatch(user.name(), username) && user.id() != null) {
                return user.id();
            }
        }
        return null;
    }

    /**
     * Name-based UUID of "OfflinePlayer:" plus the name, the id an offline-mode server assigns, so
     * a ban stored under it is also found.
     */
    private static UUID createOfflineUuid(String username) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + username).getBytes(StandardCharsets.UTF_8));
    }

    private static boolean namesMatch(String stored, String target) {
        if (stored == null || target == null) {
            return false;
        }
        return stored.equalsIgnoreCase(target);
    }

    private static boolean uuidMatches(UUID stored, UUID hinted) {
        return hinted != null && stored != null && stored.equals(hinted);
    }

    /**
     * Accepts one to sixteen letters, digits or underscores after trimming. "abc_1" passes; "a-b"
     * or a seventeen-character name yields null.
     */
    private static String normalizeUsername(String value) {
        String name = String.valueOf(value == null ? "" : value).trim();
        if (!name.matches("^[a-zA-Z0-9_]{1,16}$")) {
            return null;
        }
        return name;
    }

    private static UUID parseUuid(String raw) {
        if (raw == null || raw.isBlank()) {
            return null;
        }
        try {
            return UUID.fromString(raw.trim());
        } catch (IllegalArgumentException ignored) {
            return null;
        }
    }

    /**
     * Trims and drops one leading slash, so "/pardon x" and "pardon x" are handled alike. Null
     * becomes empty, which tryHandle treats as not applicable.
     */
    private static String normalizePayload(String rawPayload) {
        if (rawPayload == null) {
            return "";
        }
        String value = rawPayload.trim();
        if (value.startsWith("/")) {
            value = value.substring(1).trim();
        }
        return value;
    }
}
