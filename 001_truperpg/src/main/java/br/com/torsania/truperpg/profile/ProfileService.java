/*
 * Serves the profile screen on the game server: openProfile loads the social hub for a player and
 * opens it on the client, and handleActionRequest runs client-sent profile actions against the
 * site API. Every API callback is scheduled back onto the server thread with execute before it
 * touches the player or sends packets. Hub JSON that arrives passes through enrichOnlineStatus,
 * which sets each friend's online flag from the connected players. Every action reply goes out
 * through sendResult as a ProfileActionResultPayload. Write actions are checked with
 * TrupeAccessGuard before any API call is made.
 */
package br.com.torsania.truperpg.profile;

import br.com.torsania.truperpg.TrupeAccessGuard;
import br.com.torsania.truperpg.TrupeConfig;
import br.com.torsania.truperpg.TrupeNotify;
import br.com.torsania.truperpg.TrupeServerMode;
import br.com.torsania.truperpg.api.TrupeApiClient;
import br.com.torsania.truperpg.network.TrupePayloads;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public final class ProfileService {
    /**
     * Shared serializer, used to turn the enriched hub tree back into text.
     */
    private static final Gson GSON = new Gson();

    private ProfileService() {}

    /**
     * Stops with an action-bar notice when no API token is configured. Otherwise it builds a
     * client from the configured URL and token, and the callback either reports a failed load when
     * the hub is null or sends OpenProfilePayload with the online flags filled in.
     */
    public static void openProfile(ServerPlayer player) {
        String token = TrupeConfig.API_TOKEN.get();
        if (token == null || token.isBlank()) {
            TrupeNotify.actionBar(player, "Mod nao configurado: defina apiToken em truperpg-server.toml");
            return;
        }

        TrupeApiClient api = new TrupeApiClient(TrupeConfig.API_URL.get(), token);
        String playerName = player.getGameProfile().name();
        api.fetchSocialHubAsync(player.getUUID(), playerName, hubJson ->
                player.level().getServer().execute(() -> {
                    if (hubJson == null) {
                        TrupeNotify.actionBar(player, "Nao foi possivel carregar o perfil. Vincule sua conta no site.");
                        return;
                    }
                    String payloadJson = enrichOnlineStatus(player.level().getServer(), hubJson);
                    PacketDistributor.sendToPlayer(player, new TrupePayloads.OpenProfilePayload(payloadJson));
                }));
    }

    /**
     * Ignores payloads whose sender is not a ServerPlayer. The action name is trimmed and
     * lower-cased, so " Friend_Accept " matches "friend_accept"; a null action becomes "" and
     * falls through to the "Acao invalida." reply.
     */
    public static void handleActionRequest(TrupePayloads.ProfileActionPayload payload, IPayloadContext context) {
        if (!(context.player() instanceof ServerPlayer player)) {
            return;
        }
        String token = TrupeConfig.API_TOKEN.get();
        if (token == null || token.isBlank()) {
            sendResult(player, false, "Mod nao configurado.", null, null);
            return;
        }

        TrupeApiClient api = TrupeApiClient.forServer(TrupeServerMode.serverOf(player), token);
        String action = payload.action() == null ? "" : payload.action().trim().toLowerCase(Locale.ROOT);
        // The write check runs before the switch, so a denied write never reaches the API;
        // refresh, search and load_messages are not checked.
        if (isProfileWriteAction(action) && !TrupeAccessGuard.requireWriteAccess(player)) {
            sendResult(player, false, "Em mundo solo apenas admins vinculados podem salvar dados no site.", null, null);
            return;
        }

        String playerName = player.getGameProfile().name();

        switch (action) {
            case "refresh" -> api.fetchSocialHubAsync(player.getUUID(), playerName, hubJson ->
                    player.level().getServer().execute(() -> handleHubResponse(player, hubJson, "", null)));
            // Search and friend actions share one pattern: the site's "message" text becomes the
            // reply message, and the returned hub is sent back as the refreshed profile.
            case "search" -> api.searchUsersAsync(player.getUUID(), playerName, payload.text(), hubJson ->
                    player.level().getServer().execute(() -> {
                        String msg = readMessage(hubJson);
                        handleHubResponse(player, hubJson, msg, null);
                    }));
            case "friend_request" -> api.friendRequestAsync(player.getUUID(), playerName, payload.targetUserId(), hubJson ->
                    player.level().getServer().execute(() -> {
                        String msg = readMessage(hubJson);
                        handleHubResponse(player, hubJson, msg, null);
                    }));
            case "friend_accept" -> api.friendRespondAsync(player.getUUID(), playerName, payload.targetUserId(), true, hubJson ->
                    player.level().getServer().execute(() -> {
                        String msg = readMessage(hubJson);
                        handleHubResponse(player, hubJson, msg, null);
                    }));
            case "friend_decline" -> api.friendRespondAsync(player.getUUID(), playerName, payload.targetUserId(), false, hubJson ->
                    player.level().getServer().execute(() -> {
                        String msg = readMessage(hubJson);
                        handleHubResponse(player, hubJson, msg, null);
                    }));
            // Replies with chat JSON only, and the hub field is left empty by sendResult.
            case "load_messages" -> api.fetchSocialMessagesAsync(player.getUUID(), playerName, payload.targetUserId(), chatJson ->
                    player.level().getServer().execute(() -> {
                        if (chatJson == null) {
                            sendResult(player, false, "Nao foi possivel carregar o chat.", null, null);
                            return;
                        }
                        sendResult(player, true, "", null, chatJson);
                    }));
            // The response bundles hub JSON, chat JSON and a message. A null response reports a
            // connection error, while a null hub inside a response still goes to
            // handleHubResponse, which reports failure but forwards the chat JSON.
            case "send_message" -> api.sendSocialMessageAsync(player.getUUID(), playerName, payload.targetUserId(), payload.text(), response ->
                    player.level().getServer().execute(() -> {
                        if (response == null) {
                            sendResult(player, false, "Erro de conexao com o site.", null, null);
                            return;
                        }
                        handleHubResponse(player, response.hubJson(), response.message(), response.chatJson());
                    }));
            default -> sendResult(player, false, "Acao invalida.", null, null);
        }
    }

    /**
     * Actions that change data on the site; only these require write access.
     */
    private static boolean isProfileWriteAction(String action) {
        return switch (action) {
            case "friend_request", "friend_accept", "friend_decline", "send_message" -> true;
            default -> false;
        };
    }

    /**
     * A null hub counts as failure: the given message is used if it is non-blank, otherwise a
     * generic error. Because readMessage returns "" for null input, failed search and friend calls
     * end with the generic text.
     */
    private static void handleHubResponse(ServerPlayer player, String hubJson, String message, String chatJson) {
        if (hubJson == null) {
            sendResult(player, false, message != null && !message.isBlank() ? message : "Erro ao atualizar perfil.", null, chatJson);
            return;
        }
        String payloadJson = enrichOnlineStatus(player.level().getServer(), hubJson);
        sendResult(player, true, message == null ? "" : message, payloadJson, chatJson);
    }

    /**
     * Reads the optional top-level "message" string, returning "" when the text is blank or the
     * key is absent or JSON null; non-blank text must parse as a JSON object.
     */
    private static String readMessage(String hubJson) {
        if (hubJson == null || hubJson.isBlank()) {
            return "";
        }
        JsonObject root = JsonParser.parseString(hubJson).getAsJsonObject();
        if (root.has("message") && !root.get("message").isJsonNull()) {
            return root.get("message").getAsString();
        }
        return "";
    }

    /**
     * Returns the input unchanged when there is no "friends" array. Otherwise it sets "online" on
     * each object entry, overwriting any value from the site, and re-serializes the whole tree. A
     * friend with no minecraft_uuid, or a null one, is marked offline. Example: a connected
     * 123e4567-e89b-12d3-a456-426614174000 and a friend's "123E4567-E89B-12D3-A456-426614174000"
     * both compact to "123e4567e89b12d3a456426614174000" and match.
     */
    private static String enrichOnlineStatus(MinecraftServer server, String hubJson) {
        JsonObject root = JsonParser.parseString(hubJson).getAsJsonObject();
        if (!root.has("friends") || !root.get("friends").isJsonArray()) {
            return hubJson;
        }
        // UUIDs of all connected players are collected once, so each friend check is a single set
        // lookup.
        Set<String> onlineUuids = new HashSet<>();
        for (ServerPlayer online : server.getPlayerList().getPlayers()) {
            onlineUuids.add(compactUuid(online.getUUID()));
        }
        for (JsonElement el : root.getAsJsonArray("friends")) {
            if (!el.isJsonObject()) {
                continue;
            }
            JsonObject friend = el.getAsJsonObject();
            String uuid = friend.has("minecraft_uuid") && !friend.get("minecraft_uuid").isJsonNull()
                    ? compactUuidString(friend.get("minecraft_uuid").getAsString())
                    : "";
            friend.addProperty("online", !uuid.isBlank() && onlineUuids.contains(uuid));
        }
        return GSON.toJson(root);
    }

    private static String compactUuid(UUID uuid) {
        return uuid.toString().replace("-", "").toLowerCase(Locale.ROOT);
    }

    /**
     * Same compact form as compactUuid, applied to UUID text from the site so that hyphens and
     * letter case do not affect matching.
     */
    private static String compactUuidString(String raw) {
        if (raw == null) {
            return "";
        }
        return raw.replace("-", "").toLowerCase(Locale.ROOT);
    }

    /**
     * Null arguments become empty strings, so the payload never carries null; an empty hub or chat
     * field means that part was not sent.
     */
    private static void sendResult(ServerPlayer player, boolean ok, String message, String hubJson, String chatJson) {
        PacketDistributor.sendToPlayer(player,
                new TrupePayloads.ProfileActionResultPayload(ok, message == null ? "" : message, hubJson == null ? "" : hubJson, chatJson == null ? "" : chatJson));
    }
}
