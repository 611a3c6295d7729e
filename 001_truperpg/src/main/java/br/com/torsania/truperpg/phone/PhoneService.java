/*
 * Serves the phone's network requests on the server side. App requests are dispatched by a
 * normalized id to the profile, mailbox, wiki or shop services. Settings requests fetch the
 * player's settings JSON from the web API, add absolute URLs to it, and send it to the client. If
 * a wallpaper is set, its bytes are then fetched and sent in a second packet. Both handlers first
 * drop and rebuild the player's tab list entry, and API results are always handed back to the
 * server thread before anything is sent.
 */
package br.com.torsania.truperpg.phone;

import br.com.torsania.truperpg.TrupeConfig;
import br.com.torsania.truperpg.TrupeNotify;
import br.com.torsania.truperpg.TrupeRpg;
import br.com.torsania.truperpg.api.TrupeApiClient;
import br.com.torsania.truperpg.mailbox.MailboxService;
import br.com.torsania.truperpg.network.TrupePayloads;
import br.com.torsania.truperpg.profile.ProfileService;
import br.com.torsania.truperpg.shop.ShopService;
import br.com.torsania.truperpg.tablist.TabListService;
import br.com.torsania.truperpg.wiki.WikiService;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.UUID;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public final class PhoneService {
    /**
     * Cap of 512 * 1024 = 524288 bytes; a larger wallpaper is logged and never sent to the client.
     */
    private static final int MAX_WALLPAPER_BYTES = 512 * 1024;

    private PhoneService() {}

    public static void handleAppRequest(TrupePayloads.PhoneAppRequestPayload payload, IPayloadContext context) {
        // Requests whose context has no server player are ignored.
        if (!(context.player() instanceof ServerPlayer player)) {
            return;
        }
        TabListService tabList = TrupeRpg.getTabListService();
        // The tab list service can be absent, so the refresh is skipped rather than failing the
        // request; the cache entry is dropped before the refresh.
        if (tabList != null) {
            tabList.invalidateCache(player.getUUID());
            tabList.refreshPlayer(player);
        }
        // A null id becomes "" and falls to the default branch; trimming and lowercasing make "
        // Wiki " match "wiki".
        String appId = payload.appId() == null ? "" : payload.appId().trim().toLowerCase();
        switch (appId) {
            // Each of the first two apps accepts two ids that open the same screen.
            case "profile", "perfil" -> ProfileService.openProfile(player);
            case "mailbox", "mochila" -> MailboxService.openMailbox(player);
            case "wiki" -> WikiService.openWiki(player);
            case "shop" -> ShopService.openShop(player);
            // An unknown id only shows an action-bar message to the player.
            default -> TrupeNotify.actionBar(player, "App do celular indisponivel.");
        }
    }

    public static void handleSettingsRequest(TrupePayloads.PhoneSettingsRequestPayload payload, IPayloadContext context) {
        if (!(context.player() instanceof ServerPlayer player)) {
            return;
        }
        TabListService tabList = TrupeRpg.getTabListService();
        if (tabList != null) {
            tabList.invalidateCache(player.getUUID());
            tabList.refreshPlayer(player);
        }
        String token = TrupeConfig.API_TOKEN.get();
        // Without an API token the client gets {"ok":false} at once and no request is made.
        if (token == null || token.isBlank()) {
            PacketDistributor.sendToPlayer(player, new TrupePayloads.PhoneSettingsPayload("{\"ok\":false}"));
            return;
        }
        // A fresh client is built per request from the current config, so changes to the URL or
        // token apply to the next request.
        TrupeApiClient api = new TrupeApiClient(TrupeConfig.API_URL.get(), token);
        UUID uuid = player.getUUID();
        String username = player.getGameProfile().name();
        api.fetchPhoneSettingsAsync(uuid, username, json -> {
            // The API answer can come back after the player has left a level; in that case it is
            // dropped.
            if (player.level() == null || player.level().getServer() == null) {
                return;
            }
            // Packet sending and the later wallpaper fetch run on the server thread.
            player.level().getServer().execute(() -> {
                String payloadJson = rewritePhoneSettingsForClient(json);
                PacketDistributor.sendToPlayer(player, new TrupePayloads.PhoneSettingsPayload(payloadJson));
                JsonObject root;
                try {
                    // The rewritten JSON is parsed again to decide on the wallpaper; if parsing
                    // fails, the settings packet has already gone out and the handler just stops.
                    root = JsonParser.parseString(payloadJson).getAsJsonObject();
                } catch (Exception ignored) {
                    return;
                }
                // A wallpaper fetch happens only when "ok" is true and "wallpaper" is present and
                // not null.
                if (!root.has("ok") || !root.get("ok").getAsBoolean() || !root.has("wallpaper") || root.get("wallpaper").isJsonNull()) {
                    return;
                }
                // "wallpaper_url" is missing when the stored path was blank or already began with
                // "http", or when the base URL is blank; the client then gets "".
                String wallpaperUrl = root.has("wallpaper_url") && !root.get("wallpaper_url").isJsonNull()
                    ? root.get("wallpaper_url").getAsString()
                    : "";
                api.fetchPhoneWallpaperAsync(uuid, username, bytes ->
                    player.level().getServer().execute(() -> {
                        // Null or empty bytes mean there is no image to show; the client keeps
                        // whatever it had.
                        if (bytes == null || bytes.length == 0) {
                            TrupeRpg.LOGGER.warn("Wallpaper nao encontrado para uuid {}", uuid);
                            return;
                        }
                        if (bytes.length > MAX_WALLPAPER_BYTES) {
                            TrupeRpg.LOGGER.warn("Wallpaper muito grande ({} bytes) para uuid {}", bytes.length, uuid);
                            return;
                        }
                        PacketDistributor.sendToPlayer(player, new TrupePayloads.PhoneWallpaperPayload(wallpaperUrl, bytes));
                    }));
            });
        });
    }

    /**
     * Returns {"ok":false} for null or blank input. The text is returned unchanged when "ok" is
     * missing or false, when the base URL is blank, or when parsing fails. Otherwise it adds
     * "site_url" and, for relative wallpaper paths, "wallpaper_url". Example: base "host/" with
     * wallpaper "img/a.png" gives site_url "host" and wallpaper_url "host/img/a.png".
     */
    private static String rewritePhoneSettingsForClient(String json) {
        if (json == null || json.isBlank()) {
            return "{\"ok\":false}";
        }
        try {
            JsonObject root = JsonParser.parseString(json).getAsJsonObject();
            if (!root.has("ok") || !root.get("ok").getAsBoolean()) {
                return json;
            }
            String assetBase = TrupeConfig.API_URL.get();
            if (assetBase == null || assetBase.isBlank()) {
                return json;
            }
            // Only one trailing slash is removed, so the join below never produces "//" for a
            // single-slash base.
            assetBase = assetBase.endsWith("/") ? assetBase.substring(0, assetBase.length() - 1) : assetBase;
            root.addProperty("site_url", assetBase);
            if (root.has("wallpaper") && !root.get("wallpaper").isJsonNull()) {
                String path = root.get("wallpaper").getAsString();
                // Paths starting with "http" are treated as already absolute and get no
                // "wallpaper_url"; a missing leading slash is added so "a.png" and "/a.png" join
                // the same way.
                if (path != null && !path.isBlank() && !path.startsWith("http")) {
                    String normalized = path.startsWith("/") ? path : "/" + path;
                    root.addProperty("wallpaper_url", assetBase + normalized);
                }
            }
            return root.toString();
        } catch (Exception e) {
            TrupeRpg.LOGGER.debug("Falha ao reescrever wallpaper do celular", e);
            return json;
        }
    }
}
