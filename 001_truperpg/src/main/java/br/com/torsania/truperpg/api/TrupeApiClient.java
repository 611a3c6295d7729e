/*
 * Wraps the site's HTTP JSON API for the mod: each public method builds a query string or a JSON
 * body, sends it through one shared HttpClient, and turns the answer into a record, a raw
 * JsonObject, a raw body string or a boolean. Every request goes through request(), which adds the
 * bearer token and, for clients made by forServer, the server-mode header. send() treats any
 * non-2xx status, timeout or I/O error as failure and yields null, which each method maps to null,
 * an error record or an empty list. The Async methods run the same blocking call on a shared pool
 * of four daemon threads and pass the result, or null after an exception, to the callback on that
 * pool thread. The JSON readers at the end never throw on missing or mistyped fields and fall back
 * to null, false, 0 or an empty array.
 */
package br.com.torsania.truperpg.api;

import br.com.torsania.truperpg.TrupeConfig;
import br.com.torsania.truperpg.TrupeRpg;
import br.com.torsania.truperpg.TrupeServerMode;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.server.MinecraftServer;

/**
 * Cliente HTTP da API do site Trupe (apiUrl + apiToken).
 *
 * Every request sends "Authorization: Bearer <apiToken>" and, when built by forServer,
 * "X-Trupe-Server-Mode: integrated|dedicated". Bodies and answers are JSON (UTF-8). "uuid" and
 * "minecraft_uuid" are dashed UUID strings; "P" below stands for the player fields
 * {minecraft_uuid, minecraft_username}. A refused operation answers HTTP 200 with ok=false and
 * error (String); any other status is a failure of the request (null / error result here).
 *
 * Account, access, moderation
 *   GET  /api/mod/profile?uuid=&name=            -> {ok, linked, user_id, site_username, minecraft_username, coins, role,
 *                                                    doador: null | {plan, label, chat_prefix, name_color, badge_bg_color,
 *                                                    badge_text_color, rpg_xp_bonus_pct, tool_xp_bonus_pct, tool_attr_bonus_pct}}
 *   GET  /api/mod/lookup?uuid=&name=             -> {ok, linked, site_username, minecraft_username}
 *   POST /api/mod/link {code, P}                 -> {ok, site_username, error}
 *   GET  /api/mod/access-gate?uuid=&name=        -> {ok, permitted, title, message, discord_link_url, minecraft_link_url}
 *   GET  /api/mod/ban?name=&uuid= (uuid optional) -> {ok, banned, reason, banned_by, banned_at (ISO-8601), appeal_url}
 *   POST /api/mod/bans {minecraft_username, reason, banned_by, ip_address|null}  -> {ok, error}
 *   POST /api/mod/bans/revoke {minecraft_username, revoked_by}                  -> {ok, error}
 *   POST /api/mod/bans/ip {minecraft_username, ip_address}                      -> {ok, error}
 *   POST /api/mod/reports {reported_username, reported_uuid|null, reporter_username, reporter_uuid, reason} -> {ok, error}
 * Shop, store, economy, marketplace
 *   GET  /api/mod/shop?uuid=&name=               -> the JSON ShopCatalog reads {ok, site_url, account{...}, store[...], marketplace[...]}
 *   POST /api/mod/shop/buy {P, product_id, quantity}             -> {ok, message, error}
 *   POST /api/mod/marketplace/buy {P, listing_id}                -> {ok, message, error}
 *   POST /api/mod/economy/sell {P, minecraft_item, quantity}     -> {ok, message, error}
 *   POST /api/mod/economy/sell-batch {P, items[{minecraft_item, quantity}]} -> {ok, message, error}
 *   GET  /api/mod/economy/catalog                -> {ok, rarities[...], items[{minecraft_item, display_name, price, rarity}]}
 *   POST /api/mod/economy/items {minecraft_uuid, minecraft_item, display_name, price, staff_name, rarity|null} -> {ok, updated, error}
 *   POST /api/mod/economy/items/edit {minecraft_uuid, minecraft_item, display_name, price, rarity|null}       -> {ok, error}
 *   POST /api/mod/economy/items/remove {P, minecraft_item}      -> {ok, display_name, error}
 *   GET  /api/mod/store/options                  -> {ok, categories[{slug, name}]}
 *   POST /api/mod/store/products {minecraft_uuid, name, minecraft_item, minecraft_amount, price, stock, type,
 *                                 category|null}                            -> {ok, id, error}
 *   GET  /api/mod/store/icon-refresh             -> {ok, item: null | {id, product_id, minecraft_item, minecraft_amount}}
 *   POST /api/mod/store/icon-refresh/ack {id, success, error|null}              -> {ok}
 *   POST /api/mod/store/icon {P, product_id, minecraft_item, image_base64}      -> {ok, error}
 *   POST /api/mod/marketplace/listings {P, title, description, price, payment_method (coins|pix), minecraft_item,
 *                                       amount, item_json, image_base64}       -> {ok, message, error}
 *   GET  /api/mod/marketplace/spotlight          -> {ok, listings[{id, title, seller_name, price, payment_method, category_name}]}
 * Mailbox, doador
 *   GET  /api/mod/mailbox?uuid=&name=            -> the JSON MailboxCatalog reads {ok, linked, site_username, items[...]}
 *   POST /api/mod/mailbox/complete {P, delivery_ids[], success, error|null}     -> {ok, error}
 *   POST /api/mod/mailbox/reopen {P, delivery_ids[], error}                     -> {ok, error}
 *   GET  /api/mod/doador/grants?uuid=&name=      -> {ok, grants[{id, minecraft_uuid, minecraft_username, extended, doador{as in profile}}]}
 *   POST /api/mod/doador/grants/ack {id, minecraft_uuid}                        -> {ok, error}
 * Social, wiki, phone
 *   GET  /api/mod/social/hub?uuid=&name=         -> the JSON ProfileCatalog reads {ok, linked, message, account, friends, ...}
 *   GET  /api/mod/social/search?uuid=&name=&q=   -> the hub JSON with search_results and message
 *   POST /api/mod/social/friends/request {P, target_user_id}          -> the hub JSON with message
 *   POST /api/mod/social/friends/respond {P, target_user_id, accept}  -> the hub JSON with message
 *   GET  /api/mod/social/messages?uuid=&name=&user_id= -> {ok, chat{user_id, username, minecraft_username, messages[...]}}
 *   POST /api/mod/social/messages {P, target_user_id, content}        -> {ok, message, error, hub{the hub JSON}, chat{as above}}
 *   GET  /api/mod/wiki                           -> the JSON WikiCatalog reads {ok, site_url, wikis[...]}
 *   GET  /api/mod/wiki/detail?slug=              -> {ok, site_url, wiki{..., topics, images}}; 404 when unknown
 *   GET  /api/mod/wiki/topic?slug=&topic=        -> {ok, site_url, wiki, topic, topics, images}; 404 when unknown
 *   GET  /api/mod/phone/settings?uuid=&name=     -> {ok, wallpaper (path or http URL) | null, ...}
 *   GET  /api/mod/phone/wallpaper?uuid=&name=    -> the wallpaper image bytes (image/png); 404 when none
 * Bank, trade, RPG, hire, minions
 *   GET  /api/mod/bank?uuid=&name=               -> {ok, linked, site_username, minecraft_username, balance, history[...]}
 *   POST /api/mod/bank/transfer {P, receiver, receiver_id, amount (String), note}
 *                                                -> {ok, message, error, bank{as GET /bank}, receiver_minecraft_username,
 *                                                    sender_name, amount_label, amount}
 *   GET  /api/mod/bank/search?uuid=&name=&q=     -> {ok, results[{id, username, minecraft_username, verified, avatar, avatar_url}]}
 *   POST /api/mod/trade/complete {uuid, initiator_uuid, partner_uuid, initiator_coins, partner_coins, initiator_items[],
 *                                 partner_items[], note}                       -> {ok, error, reference_code, bank{...}}
 *   POST /api/mod/rpg/unlock {P, node_id}                                      -> {ok, error}
 *   POST /api/mod/rpg/reset-evolution {P}        -> {ok, error, coins, charged, site_username, minecraft_username}
 *   POST /api/mod/rpg/class-power {P, power_id, cost}                          -> {ok, error, coins}
 *   GET  /api/mod/hire/contracts                 -> {ok, error, contracts[{order_id, employer_uuid, contractor_uuid,
 *                                                    employer_mc, contractor_mc, party_name}]}
 *   POST /api/mod/hire/party {order_id, party_name, party_team_id|null, active, sync_status, sync_message} -> {ok, error}
 *   POST /api/mod/minions/upgrade {P, profession, current_level, target_level, actions} -> {ok, error}
 * Sync and server commands
 *   GET  /api/mod/game-sync                      -> {ok, evolution{config{...}}, rpg{config{...}}, players[{minecraft_uuid, level,
 *                                                    xp, unspent_points, stat_*, rpg_kind, evolution_nodes}]}
 *   GET  /api/mod/server-commands                -> {ok, commands[{id (long), command (String)}]}
 *   POST /api/mod/server-commands/result {id, ok, output}                      -> {ok}
 */
public final class TrupeApiClient {
    /**
     * Bounds only the TCP connect phase; it is applied once to the shared HttpClient, so it holds
     * for every instance.
     */
    private static final Duration CONNECT_TIMEOUT = Duration.ofSeconds(5);
    /**
     * Per-request limit covering the wait for the whole answer; when exceeded, HttpClient.send
     * throws HttpTimeoutException, which send() logs and turns into null.
     */
    private static final Duration REQUEST_TIMEOUT = Duration.ofSeconds(10);
    /**
     * User-facing text for the case where no parsable JSON came back at all (network error,
     * non-2xx status or bad body), as opposed to a refusal the site explained.
     */
    private static final String CONNECTION_ERROR = "Erro de conexao com o site.";

    /**
     * Static, so every TrupeApiClient, whatever its base URL or token, shares one connection pool.
     * Redirects are left at the builder default, so a 3xx answer reaches send() and counts as a
     * failure.
     */
    private static final HttpClient HTTP = HttpClient.newBuilder()
            .connectTimeout(CONNECT_TIMEOUT)
            .build();

    /**
     * At most four calls run at once; further async calls queue until a thread is free. Daemon
     * threads keep pending requests from holding the JVM open at shutdown, and the "trupe-api"
     * name marks them in thread dumps.
     */
    private static final ExecutorService ASYNC = Executors.newFixedThreadPool(4, r -> {
        Thread t = new Thread(r, "trupe-api");
        t.setDaemon(true);
        return t;
    });

    /**
     * Trailing slashes are stripped so that appending a path that starts with "/" gives a single
     * slash: "base//" plus "/api/mod/wiki" becomes "base/api/mod/wiki". A null value becomes "",
     * which leaves a URI with no scheme, and request building then fails with
     * IllegalArgumentException.
     */
    private final String baseUrl;
    /**
     * Trimmed because it is pasted into the Authorization header; null becomes "", so the header
     * is still sent as "Bearer " with nothing after it.
     */
    private final String token;
    /**
     * Null for clients made through the public constructor, in which case request() omits the
     * X-Trupe-Server-Mode header entirely.
     */
    private final String serverMode;

    /**
     * Builds a client without a server mode, so its requests carry no X-Trupe-Server-Mode header.
     */
    public TrupeApiClient(String baseUrl, String token) {
        this(baseUrl, token, null);
    }

    /**
     * Normalises the base URL and token once, so every later request reuses the cleaned values.
     */
    private TrupeApiClient(String baseUrl, String token, String serverMode) {
        this.baseUrl = baseUrl == null ? "" : baseUrl.trim().replaceAll("/+$", "");
        this.token = token == null ? "" : token.trim();
        this.serverMode = serverMode;
    }

    /**
     * Reads the configured API URL at construction time; a client built here keeps that URL even
     * if the config changes later, so a new client is needed to pick up a new value.
     */
    public static TrupeApiClient forServer(MinecraftServer server, String token) {
        return new TrupeApiClient(TrupeConfig.API_URL.get(), token, TrupeServerMode.mode(server));
    }

    // ---- Result types ----

    public record DoadorInfo(
            String plan,
            String label,
            String chatPrefix,
            String nameColor,
            String badgeBackgroundColor,
            String badgeTextColor,
            int rpgXpBonusPct,
            int toolXpBonusPct,
            int toolAttrBonusPct
    ) {
        /**
         * True only when the site sent a non-blank plan; an absent, null or blank "plan" field
         * means no active perk, even if other fields were filled.
         */
        public boolean active() {
            return plan != null && !plan.isBlank();
        }
    }

    /**
     * Encodes three states: linked=true for a linked account, linked=false with isError=false when
     * the site said unlinked, and isError=true when the site could not be reached or answered
     * ok=false. Numeric fields default to 0 and doador to null whenever the site leaves them out.
     */
    public record PlayerProfile(
            boolean linked,
            boolean isError,
            int siteUserId,
            String siteUsername,
            String minecraftUsername,
            double coins,
            String role,
            DoadorInfo doador
    ) {
        /**
         * The site answered normally but the player has no linked account; isError stays false so
         * callers can tell this apart from a failed lookup.
         */
        public static PlayerProfile unlinked() {
            return new PlayerProfile(false, false, 0, null, null, 0, null, null);
        }

        /**
         * Used for any transport failure, unparsable body or ok=false answer; linked is false as
         * well, so code that checks only linked treats errors like unlinked players.
         */
        public static PlayerProfile error() {
            return new PlayerProfile(false, true, 0, null, null, 0, null, null);
        }
    }

    /**
     * ok=false covers both an unreachable site and an unlinked player; this record gives no way to
     * tell them apart.
     */
    public record PlayerLookup(boolean ok, String siteUsername, String minecraftUsername) {
    }

    public record LinkResult(boolean ok, String siteUsername, String error) {
    }

    /**
     * A denial carries title and message text for the player; the link URLs are whatever the site
     * sent and may be null.
     */
    public record AccessGateResult(
            boolean permitted,
            String title,
            String message,
            String discordLinkUrl,
            String minecraftLinkUrl
    ) {
        /**
         * Denies entry with fixed Portuguese text; returned when the site cannot answer and
         * fail-open is off.
         */
        public static AccessGateResult verificationFailed() {
            return new AccessGateResult(false, "Verificacao indisponivel",
                    "Nao foi possivel verificar sua conta no site agora. Tente novamente em instantes.", null, null);
        }
    }

    /**
     * bannedAt is kept as the raw ISO-8601 string from the site, not parsed; parsing it is left to
     * the caller.
     */
    public record BanCheckResult(boolean banned, String reason, String bannedBy, String bannedAt, String appealUrl) {
        /**
         * Lets callers build a banned result themselves; checkBan builds its result through the
         * canonical constructor instead.
         */
        public static BanCheckResult banned(String reason, String bannedBy, String bannedAt, String appealUrl) {
            return new BanCheckResult(true, reason, bannedBy, bannedAt, appealUrl);
        }
    }

    public record ModerationActionResult(boolean ok, String error) {
    }

    public record ShopPurchaseResult(boolean ok, String message, String error) {
    }

    public record EconomySellResult(boolean ok, String message, String error) {
    }

    /**
     * One item line of a batch sale; itemId is sent unchanged as "minecraft_item".
     */
    public record SellBatchLine(String itemId, int quantity) {
    }

    /**
     * updated comes straight from the site's flag, so ok=true with updated=false still counts as a
     * success.
     */
    public record EconomyUpsertResult(boolean ok, boolean updated, String error) {
    }

    public record EconomyEditResult(boolean ok, String error) {
    }

    public record EconomyRemoveResult(boolean ok, String displayName, String error) {
    }

    public record CreateListingResult(boolean ok, String message, String error) {
    }

    public record MarketplaceSpotlightEntry(
            int id,
            String title,
            String sellerName,
            double price,
            String paymentMethod,
            String categoryName
    ) {
    }

    /**
     * error is null both when the site accepted the batch and when no answer arrived at all.
     */
    public record DeliveryAckResult(boolean ok, String error) {
        /**
         * Falls back to "Sem resposta do site." when error is null or blank, which is the case
         * after a connection failure in tryCompleteDeliveriesBatch.
         */
        public String describeFailure() {
            return error == null || error.isBlank() ? "Sem resposta do site." : error;
        }
    }

    /**
     * The grant id is read as a JSON number and cast to long; doadorInfo is null when the row has
     * no doador object.
     */
    public record PendingDoadorGrant(
            long id,
            String minecraftUuid,
            String minecraftUsername,
            DoadorInfo doadorInfo,
            boolean extended
    ) {
    }

    /**
     * hubJson and chatJson are JSON text rather than objects so that the catalog parsers can read
     * them the way they read a fresh fetch; either one is null when the site left that part out.
     */
    public record SocialMessageResult(String hubJson, String chatJson, String message) {
    }

    // ---- Account, access, moderation ----

    public PlayerProfile fetchPlayerProfile(UUID uuid, String username) {
        // Logs failures at warn level; pass quiet=true to the other overload to drop them to
        // debug.
        return fetchPlayerProfile(uuid, username, false);
    }

    /**
     * quiet only changes how failures are logged; the result is the same either way.
     */
    public PlayerProfile fetchPlayerProfile(UUID uuid, String username, boolean quiet) {
        JsonObject json = getJson("/api/mod/profile?" + playerQuery(uuid, username), quiet);
        // A missing ok field reads as false, so a body without it is treated as an error, not as
        // unlinked.
        if (json == null || !bool(json, "ok")) {
            return PlayerProfile.error();
        }
        // Only an explicit linked=true reaches the full profile; a missing field means unlinked.
        if (!bool(json, "linked")) {
            return PlayerProfile.unlinked();
        }
        // user_id and coins go through the lenient number readers, so a missing or non-numeric
        // value becomes 0 instead of failing; a fractional user_id is truncated by the int cast.
        return new PlayerProfile(true, false, integer(json, "user_id"), str(json, "site_username"),
                str(json, "minecraft_username"), number(json, "coins"), str(json, "role"), parseDoador(json.get("doador")));
    }

    /**
     * Blocking; call it off the server thread if the wait matters.
     */
    public PlayerLookup lookupByUuid(UUID uuid, String username) {
        JsonObject json = getJson("/api/mod/lookup?" + playerQuery(uuid, username), false);
        // All three cases (no answer, ok=false, not linked) collapse into the same empty result.
        if (json == null || !bool(json, "ok") || !bool(json, "linked")) {
            return new PlayerLookup(false, null, null);
        }
        return new PlayerLookup(true, str(json, "site_username"), str(json, "minecraft_username"));
    }

    /**
     * The code is added after the player fields; a null uuid is sent as JSON null.
     */
    public LinkResult linkAccount(String code, String minecraftUsername, UUID uuid) {
        JsonObject body = player(uuid, minecraftUsername);
        body.addProperty("code", code);
        JsonObject json = postJson("/api/mod/link", body);
        // No JSON at all means the site was never reached or answered badly; this is the only case
        // that uses the generic connection message.
        if (json == null) {
            return new LinkResult(false, null, CONNECTION_ERROR);
        }
        // errorOf yields null on success, the site's error text on refusal, or the "invalid or
        // expired code" fallback when the refusal carries no text.
        return new LinkResult(bool(json, "ok"), str(json, "site_username"), errorOf(json, "Codigo invalido ou expirado."));
    }

    /**
     * An API failure permits the player only when accessGateFailOpenOnApiError is on.
     */
    public AccessGateResult checkAccessGate(String username, UUID uuid) {
        // Any failure here, whether a non-2xx status, timeout, unparsable body or ok=false, goes
        // through the same fail-open check below.
        JsonObject json = getJson("/api/mod/access-gate?" + playerQuery(uuid, username), false);
        if (json == null || !bool(json, "ok")) {
            // The config value is read on every call, so toggling it takes effect on the next
            // login without rebuilding the client; Boolean.TRUE.equals also treats a null setting
            // as off.
            if (Boolean.TRUE.equals(TrupeConfig.ACCESS_GATE_FAIL_OPEN_ON_API_ERROR.get())) {
                TrupeRpg.LOGGER.warn("Gate de acesso: API indisponivel, entrada liberada para {} (failOpen).", username);
                // A permitted result with no title, message or links; the player is let in without
                // any site text.
                return new AccessGateResult(true, null, null, null, null);
            }
            return AccessGateResult.verificationFailed();
        }
        // Only an explicit permitted=true admits the player; a missing field reads as false and
        // denies entry.
        return new AccessGateResult(bool(json, "permitted"), str(json, "title"), str(json, "message"),
                str(json, "discord_link_url"), str(json, "minecraft_link_url"));
    }

    public BanCheckResult checkBan(String username, UUID uuid) {
        // name is always sent, as "" when null, while the uuid parameter is appended only when a
        // UUID is known; e.g. name "Steve Jr" with no UUID gives "name=Steve+Jr".
        String query = "name=" + encode(username) + (uuid != null ? "&uuid=" + encode(uuid.toString()) : "");
        JsonObject json = getJson("/api/mod/ban?" + query, false);
        // null means the ban state is unknown, which differs from a result with banned=false;
        // callers must handle both.
        if (json == null || !bool(json, "ok")) {
            return null;
        }
        return new BanCheckResult(bool(json, "banned"), str(json, "reason"), str(json, "banned_by"),
                str(json, "banned_at"), str(json, "appeal_url"));
    }

    /**
     * Each field is added with addProperty, so a null ipAddress is stored as JSON null.
     */
    public void submitBanAsync(String username, String reason, String bannedBy, String ipAddress,
            Consumer<ModerationActionResult> callback) {
        JsonObject body = new JsonObject();
        body.addProperty("minecraft_username", username);
        body.addProperty("reason", reason);
        body.addProperty("banned_by", bannedBy);
        body.addProperty("ip_address", ipAddress);
        // The body is built on the calling thread and only the HTTP call runs on the pool. The
        // callback receives null when no JSON came back, not a ModerationActionResult.
        async(() -> actionResult(postJson("/api/mod/bans", body)), callback);
    }

    /**
     * Same flow as submitBanAsync: the callback runs on a pool thread and receives null when the
     * site could not be reached.
     */
    public void submitUnbanAsync(String username, String revokedBy, Consumer<ModerationActionResult> callback) {
        JsonObject body = new JsonObject();
        body.addProperty("minecraft_username", username);
        body.addProperty("revoked_by", revokedBy);
        async(() -> actionResult(postJson("/api/mod/bans/revoke", body)), callback);
    }

    /**
     * Updates the IP recorded for an existing ban by username; the result is reported the same way
     * as a ban.
     */
    public void updateBanIpAsync(String username, String ipAddress, Consumer<ModerationActionResult> callback) {
        JsonObject body = new JsonObject();
        body.addProperty("minecraft_username", username);
        body.addProperty("ip_address", ipAddress);
        async(() -> actionResult(postJson("/api/mod/bans/ip", body)), callback);
    }

    /**
     * Blocking counterpart of the moderation calls; returns null instead of a result when the site
     * could not be reached.
     */
    public ModerationActionResult submitReport(String reportedUsername, UUID reportedUuid, String reporterUsername,
            UUID reporterUuid, String reason) {
        JsonObject body = new JsonObject();
        body.addProperty("reported_username", reportedUsername);
        // Null UUIDs are sent as JSON null rather than being left out of the body.
        body.addProperty("reported_uuid", reportedUuid == null ? null : reportedUuid.toString());
        body.addProperty("reporter_username", reporterUsername);
        body.addProperty("reporter_uuid", reporterUuid == null ? null : reporterUuid.toString());
        body.addProperty("reason", reason);
        return actionResult(postJson("/api/mod/reports", body));
    }

    // ---- Shop, store, economy, marketplace ----

    public void fetchShopCatalogAsync(UUID uuid, String username, Consumer<String> callback) {
        // Passes the raw body string to the callback so the caller can parse the catalog itself;
        // the callback gets null on any failure.
        async(() -> get("/api/mod/shop?" + playerQuery(uuid, username), false), callback);
    }

    /** Blocking: the callback runs on the calling thread. */
    public void fetchShopCatalog(UUID uuid, String username, Consumer<String> callback) {
        // Same request as the async variant, but it blocks and may call the callback with null.
        callback.accept(get("/api/mod/shop?" + playerQuery(uuid, username), false));
    }

    /**
     * The callback always receives a result, because purchaseResult turns a missing answer into
     * ok=false with the connection message.
     */
    public void buyStoreProductAsync(UUID uuid, String username, int productId, int quantity,
            Consumer<ShopPurchaseResult> callback) {
        JsonObject body = player(uuid, username);
        body.addProperty("product_id", productId);
        body.addProperty("quantity", quantity);
        async(() -> purchaseResult(postJson("/api/mod/shop/buy", body)), callback);
    }

    /**
     * Uses the same purchaseResult mapping as store purchases, so a lost connection shows the same
     * message.
     */
    public void buyMarketplaceListingAsync(UUID uuid, String username, int listingId,
            Consumer<ShopPurchaseResult> callback) {
        JsonObject body = player(uuid, username);
        body.addProperty("listing_id", listingId);
        async(() -> purchaseResult(postJson("/api/mod/marketplace/buy", body)), callback);
    }

    /**
     * quantity is passed through as given; any range check is left to the site.
     */
    public void sellEconomyItemAsync(UUID uuid, String username, String minecraftItem, int quantity,
            Consumer<EconomySellResult> callback) {
        JsonObject body = player(uuid, username);
        body.addProperty("minecraft_item", minecraftItem);
        body.addProperty("quantity", quantity);
        async(() -> sellResult(postJson("/api/mod/economy/sell", body)), callback);
    }

    /**
     * Each line becomes {minecraft_item, quantity} in list order; an empty list sends an empty
     * items array, and a null list throws before anything is queued.
     */
    public void sellEconomyBatchAsync(UUID uuid, String username, List<SellBatchLine> lines,
            Consumer<EconomySellResult> callback) {
        JsonObject body = player(uuid, username);
        JsonArray items = new JsonArray();
        for (SellBatchLine line : lines) {
            JsonObject item = new JsonObject();
            item.addProperty("minecraft_item", line.itemId());
            item.addProperty("quantity", line.quantity());
            items.add(item);
        }
        body.add("items", items);
        async(() -> sellResult(postJson("/api/mod/economy/sell-batch", body)), callback);
    }

    /**
     * Raw object, or null on failure; unlike the other JSON calls it does not check ok here.
     */
    public JsonObject fetchEconomyCatalogRaw() {
        return getJson("/api/mod/economy/catalog", false);
    }

    /**
     * uuid must be non-null, because toString is called on it directly. A null rarity is sent as
     * JSON null.
     */
    public EconomyUpsertResult upsertEconomyItem(UUID uuid, String minecraftItem, String displayName, double price,
            String staffName, String rarity) {
        JsonObject body = new JsonObject();
        body.addProperty("minecraft_uuid", uuid.toString());
        body.addProperty("minecraft_item", minecraftItem);
        body.addProperty("display_name", displayName);
        body.addProperty("price", price);
        body.addProperty("staff_name", staffName);
        body.addProperty("rarity", rarity);
        JsonObject json = postJson("/api/mod/economy/items", body);
        if (json == null) {
            return new EconomyUpsertResult(false, false, CONNECTION_ERROR);
        }
        // updated is read even on refusal, where it will normally be false or missing.
        return new EconomyUpsertResult(bool(json, "ok"), bool(json, "updated"), errorOf(json, "Falha ao registrar item."));
    }

    /**
     * Same body as upsert minus staff_name; uuid must likewise be non-null.
     */
    public EconomyEditResult editEconomyItem(UUID uuid, String minecraftItem, String displayName, double price,
            String rarity) {
        JsonObject body = new JsonObject();
        body.addProperty("minecraft_uuid", uuid.toString());
        body.addProperty("minecraft_item", minecraftItem);
        body.addProperty("display_name", displayName);
        body.addProperty("price", price);
        body.addProperty("rarity", rarity);
        JsonObject json = postJson("/api/mod/economy/items/edit", body);
        if (json == null) {
            return new EconomyEditResult(false, CONNECTION_ERROR);
        }
        return new EconomyEditResult(bool(json, "ok"), errorOf(json, "Falha ao atualizar item."));
    }

    /**
     * Uses the shared player fields, so here a null uuid becomes JSON null instead of throwing.
     */
    public EconomyRemoveResult removeEconomyItem(UUID uuid, String username, String minecraftItem) {
        JsonObject body = player(uuid, username);
        body.addProperty("minecraft_item", minecraftItem);
        JsonObject json = postJson("/api/mod/economy/items/remove", body);
        if (json == null) {
            return new EconomyRemoveResult(false, null, CONNECTION_ERROR);
        }
        // display_name lets the caller name the removed item in its reply; it is null when the
        // site omits it.
        return new EconomyRemoveResult(bool(json, "ok"), str(json, "display_name"), errorOf(json, "Falha ao remover item."));
    }

    /**
     * Returns the site's JSON unchanged (including ok, id and error) or null when no JSON came
     * back; uuid must be non-null.
     */
    public JsonObject createStoreProduct(UUID uuid, String name, String minecraftItem, int amount, double price,
            int stock, String type, String category) {
        JsonObject body = new JsonObject();
        body.addProperty("minecraft_uuid", uuid.toString());
        body.addProperty("name", name);
        body.addProperty("minecraft_item", minecraftItem);
        body.addProperty("minecraft_amount", amount);
        body.addProperty("price", price);
        body.addProperty("stock", stock);
        body.addProperty("type", type);
        body.addProperty("category", category);
        return postJson("/api/mod/store/products", body);
    }

    /**
     * Raw categories answer, or null on failure; ok is not checked here.
     */
    public JsonObject fetchStoreProductOptionsRaw() {
        return getJson("/api/mod/store/options", false);
    }

    /**
     * Quiet because it is meant to be polled: failures are logged at debug so an outage does not
     * repeat warnings each cycle.
     */
    public JsonObject fetchPendingStoreIconRefresh() {
        return getJson("/api/mod/store/icon-refresh", true);
    }

    /**
     * True only when a 2xx answer parsed to JSON with ok=true; any other outcome returns false.
     */
    public boolean ackStoreIconRefresh(int requestId, boolean success, String error) {
        JsonObject body = new JsonObject();
        body.addProperty("id", requestId);
        body.addProperty("success", success);
        body.addProperty("error", error);
        return isOk(postJson("/api/mod/store/icon-refresh/ack", body));
    }

    /**
     * image_base64 is sent as given, with no size or format check here.
     */
    public boolean uploadStoreProductIcon(UUID uuid, String username, int productId, String minecraftItem,
            String imageBase64) {
        JsonObject body = player(uuid, username);
        body.addProperty("product_id", productId);
        body.addProperty("minecraft_item", minecraftItem);
        body.addProperty("image_base64", imageBase64);
        return isOk(postJson("/api/mod/store/icon", body));
    }

    /**
     * Blocking; builds the full listing body, including an item_json string and a base64 image, in
     * one POST.
     */
    public CreateListingResult createMarketplaceListing(UUID uuid, String username, String title, String description,
            double price, String paymentMethod, String minecraftItem, int amount, String itemJson, String imageBase64) {
        JsonObject body = player(uuid, username);
        body.addProperty("title", title);
        body.addProperty("description", description);
        body.addProperty("price", price);
        body.addProperty("payment_method", paymentMethod);
        body.addProperty("minecraft_item", minecraftItem);
        body.addProperty("amount", amount);
        body.addProperty("item_json", itemJson);
        body.addProperty("image_base64", imageBase64);
        JsonObject json = postJson("/api/mod/marketplace/listings", body);
        if (json == null) {
            return new CreateListingResult(false, null, CONNECTION_ERROR);
        }
        // On success error is null and message carries the site's text; on refusal the generic
        // fallback fills in a missing error.
        return new CreateListingResult(bool(json, "ok"), str(json, "message"), errorOf(json, "Falha ao criar anuncio."));
    }

    /**
     * Returns null on failure but an empty list when the site has no listings, so callers can tell
     * an outage apart from nothing to show.
     */
    public List<MarketplaceSpotlightEntry> fetchMarketplaceSpotlight() {
        JsonObject json = getJson("/api/mod/marketplace/spotlight", false);
        if (json == null || !bool(json, "ok")) {
            return null;
        }
        List<MarketplaceSpotlightEntry> entries = new ArrayList<>();
        // array() yields an empty array when "listings" is missing, so the loop simply does
        // nothing.
        for (JsonElement element : array(json, "listings")) {
            // Skips malformed entries instead of failing the whole list.
            if (!element.isJsonObject()) {
                continue;
            }
            JsonObject row = element.getAsJsonObject();
            entries.add(new MarketplaceSpotlightEntry(integer(row, "id"), str(row, "title"), str(row, "seller_name"),
                    number(row, "price"), str(row, "payment_method"), str(row, "category_name")));
        }
        return entries;
    }

    // ---- Mailbox, doador ----

    public void fetchMailboxAsync(UUID uuid, String username, Consumer<String> callback) {
        // Non-quiet wrapper around fetchMailbox; the callback gets the raw body or null.
        async(() -> fetchMailbox(uuid, username, false), callback);
    }

    /**
     * Blocking; quiet lets periodic checks keep failures at debug level.
     */
    public String fetchMailbox(UUID uuid, String username, boolean quiet) {
        return get("/api/mod/mailbox?" + playerQuery(uuid, username), quiet);
    }

    /**
     * Marks the given deliveries done or failed in one request; error is sent as JSON null when
     * not given.
     */
    public DeliveryAckResult tryCompleteDeliveriesBatch(List<String> deliveryIds, boolean success, String error,
            UUID uuid, String username) {
        JsonObject body = player(uuid, username);
        body.add("delivery_ids", stringArray(deliveryIds));
        body.addProperty("success", success);
        body.addProperty("error", error);
        JsonObject json = postJson("/api/mod/mailbox/complete", body);
        // ok=false with a null error here means no answer, which describeFailure turns into its
        // default text.
        if (json == null) {
            return new DeliveryAckResult(false, null);
        }
        return new DeliveryAckResult(bool(json, "ok"), str(json, "error"));
    }

    /**
     * Puts deliveries back into the pending state with the given reason; true only on a 2xx answer
     * with ok=true.
     */
    public boolean reopenDeliveriesBatch(List<String> deliveryIds, String error, UUID uuid, String username) {
        JsonObject body = player(uuid, username);
        body.add("delivery_ids", stringArray(deliveryIds));
        body.addProperty("error", error);
        return isOk(postJson("/api/mod/mailbox/reopen", body));
    }

    /**
     * On failure it returns an empty list, the same as when there are no pending grants, so an
     * outage looks like "nothing to deliver".
     */
    public List<PendingDoadorGrant> fetchPendingDoadorGrantsForPlayer(UUID uuid, String username) {
        JsonObject json = getJson("/api/mod/doador/grants?" + playerQuery(uuid, username), false);
        List<PendingDoadorGrant> grants = new ArrayList<>();
        if (json == null || !bool(json, "ok")) {
            return grants;
        }
        for (JsonElement element : array(json, "grants")) {
            if (!element.isJsonObject()) {
                continue;
            }
            JsonObject row = element.getAsJsonObject();
            // The id is read as a double and cast to long, so a missing id becomes 0.
            grants.add(new PendingDoadorGrant((long) number(row, "id"),
                    str(row, "minecraft_uuid"), str(row, "minecraft_username"), parseDoador(row.get("doador")),
                    bool(row, "extended")));
        }
        return grants;
    }

    /**
     * uuid must be non-null since it is converted with toString directly.
     */
    public boolean ackDoadorGrant(long grantId, UUID uuid) {
        JsonObject body = new JsonObject();
        body.addProperty("id", grantId);
        body.addProperty("minecraft_uuid", uuid.toString());
        return isOk(postJson("/api/mod/doador/grants/ack", body));
    }

    // ---- Social, wiki, phone ----

    public void fetchSocialHubAsync(UUID uuid, String username, Consumer<String> callback) {
        // The callback gets the raw hub JSON for the profile UI to parse, or null.
        async(() -> get("/api/mod/social/hub?" + playerQuery(uuid, username), false), callback);
    }

    public void searchUsersAsync(UUID uuid, String username, String text, Consumer<String> callback) {
        // The search text is URL-encoded and appended after the player fields; a null text is sent
        // as an empty q.
        String query = playerQuery(uuid, username) + "&q=" + encode(text);
        async(() -> get("/api/mod/social/search?" + query, false), callback);
    }

    public void friendRequestAsync(UUID uuid, String username, int targetUserId, Consumer<String> callback) {
        JsonObject body = player(uuid, username);
        body.addProperty("target_user_id", targetUserId);
        // The callback receives the raw answer body rather than parsed JSON, so the caller can
        // feed it straight to the hub parser.
        async(() -> post("/api/mod/social/friends/request", body), callback);
    }

    public void friendRespondAsync(UUID uuid, String username, int targetUserId, boolean accept,
            Consumer<String> callback) {
        JsonObject body = player(uuid, username);
        body.addProperty("target_user_id", targetUserId);
        body.addProperty("accept", accept);
        // accept=false rejects the request; the callback gets the raw refreshed hub body or null.
        async(() -> post("/api/mod/social/friends/respond", body), callback);
    }

    public void fetchSocialMessagesAsync(UUID uuid, String username, int targetUserId, Consumer<String> callback) {
        // targetUserId is an int, so it is appended without encoding.
        String query = playerQuery(uuid, username) + "&user_id=" + targetUserId;
        async(() -> get("/api/mod/social/messages?" + query, false), callback);
    }

    public void sendSocialMessageAsync(UUID uuid, String username, int targetUserId, String content,
            Consumer<SocialMessageResult> callback) {
        JsonObject body = player(uuid, username);
        body.addProperty("target_user_id", targetUserId);
        body.addProperty("content", content);
        async(() -> {
            JsonObject json = postJson("/api/mod/social/messages", body);
            // No JSON at all gives the callback null, not an empty result.
            if (json == null) {
                return null;
            }
            // hub is serialised back to text only when it is an object; any other type, or no hub
            // at all, gives null.
            String hubJson = json.has("hub") && json.get("hub").isJsonObject() ? json.get("hub").toString() : null;
            String chatJson = null;
            if (json.has("chat") && json.get("chat").isJsonObject()) {
                // Wrapped the way ProfileCatalog.parseChat reads a chat answer.
                JsonObject chat = new JsonObject();
                chat.addProperty("ok", true);
                chat.add("chat", json.get("chat"));
                chatJson = chat.toString();
            }
            String message = str(json, "message");
            // message wins when present; otherwise errorOf gives null for ok=true, the site's
            // error text, or "" for a refusal that has no text.
            return new SocialMessageResult(hubJson, chatJson, message != null ? message : errorOf(json, ""));
        }, callback);
    }

    /**
     * Raw wiki list body, or null on failure.
     */
    public void fetchWikiCatalogAsync(Consumer<String> callback) {
        async(() -> get("/api/mod/wiki", false), callback);
    }

    public void fetchWikiDetailAsync(String wikiSlug, Consumer<String> callback) {
        // An unknown slug answers 404, which send() turns into a null callback value like any
        // other failure.
        async(() -> get("/api/mod/wiki/detail?slug=" + encode(wikiSlug), false), callback);
    }

    public void fetchWikiTopicAsync(String wikiSlug, String topicSlug, Consumer<String> callback) {
        // Both slugs are form-encoded separately, so a slug with a space is sent with "+" in its
        // place.
        String query = "slug=" + encode(wikiSlug) + "&topic=" + encode(topicSlug);
        async(() -> get("/api/mod/wiki/topic?" + query, false), callback);
    }

    public void fetchPhoneSettingsAsync(UUID uuid, String username, Consumer<String> callback) {
        async(() -> get("/api/mod/phone/settings?" + playerQuery(uuid, username), false), callback);
    }

    /**
     * Fetches binary image data, so it reads the body as bytes and skips the JSON path.
     */
    public void fetchPhoneWallpaperAsync(UUID uuid, String username, Consumer<byte[]> callback) {
        String path = "/api/mod/phone/wallpaper?" + playerQuery(uuid, username);
        async(() -> {
            // Calls send directly rather than get(), so a bad base URL throws here; async catches
            // that and the callback gets null.
            HttpResponse<byte[]> response = send(request(path).GET().build(), HttpResponse.BodyHandlers.ofByteArray(), "GET", path, false);
            // A 404 (no wallpaper) and a network failure both end as a null byte array.
            return response == null ? null : response.body();
        }, callback);
    }

    // ---- Bank, trade, RPG, hire, minions ----

    public void fetchBankAsync(UUID uuid, String username, Consumer<String> callback) {
        // Raw bank body for the caller to parse, or null.
        async(() -> get("/api/mod/bank?" + playerQuery(uuid, username), false), callback);
    }

    /**
     * amount stays a String so the player's typed text reaches the site unchanged; the site
     * decides how to parse it.
     */
    public void transferBankAsync(UUID uuid, String username, String receiverQuery, int receiverId, String amount,
            String note, Consumer<JsonObject> callback) {
        JsonObject body = player(uuid, username);
        body.addProperty("receiver", receiverQuery);
        body.addProperty("receiver_id", receiverId);
        body.addProperty("amount", amount);
        body.addProperty("note", note);
        // The callback receives the site's full JsonObject, with ok, error and bank, or null when
        // nothing parsable came back.
        async(() -> postJson("/api/mod/bank/transfer", body), callback);
    }

    public void searchBankRecipientsAsync(UUID uuid, String username, String query, Consumer<String> callback) {
        // Same query shape as the social search: the player fields plus an encoded q.
        String params = playerQuery(uuid, username) + "&q=" + encode(query);
        async(() -> get("/api/mod/bank/search?" + params, false), callback);
    }

    /**
     * The caller builds the entire trade body; this method only posts it and passes back the raw
     * JSON or null.
     */
    public void completeTradeAsync(JsonObject body, Consumer<JsonObject> callback) {
        async(() -> postJson("/api/mod/trade/complete", body), callback);
    }

    /**
     * The callback receives Boolean.TRUE on success, FALSE on refusal and null when the site gave
     * no JSON.
     */
    public void unlockRpgNodeAsync(UUID uuid, String username, String nodeId, Consumer<Boolean> callback) {
        JsonObject body = player(uuid, username);
        body.addProperty("node_id", nodeId);
        async(() -> {
            JsonObject json = postJson("/api/mod/rpg/unlock", body);
            return json == null ? null : bool(json, "ok");
        }, callback);
    }

    /**
     * Blocking; the caller reads ok, coins and charged from the raw object, which is null on
     * failure.
     */
    public JsonObject resetRpgEvolutionTree(UUID uuid, String username) {
        return postJson("/api/mod/rpg/reset-evolution", player(uuid, username));
    }

    /**
     * cost is sent as a JSON number; the site's answer is returned raw and may be null.
     */
    public JsonObject purchaseClassPower(UUID uuid, String username, String powerId, double cost) {
        JsonObject body = player(uuid, username);
        body.addProperty("power_id", powerId);
        body.addProperty("cost", cost);
        return postJson("/api/mod/rpg/class-power", body);
    }

    /**
     * Raw contracts object or null; ok is not checked here.
     */
    public JsonObject fetchHirePartyContracts() {
        return getJson("/api/mod/hire/contracts", false);
    }

    /**
     * A null party team id is sent as JSON null; true only on ok=true.
     */
    public boolean reportHireParty(long orderId, String partyName, UUID partyTeamId, boolean active, String syncStatus,
            String syncMessage) {
        JsonObject body = new JsonObject();
        body.addProperty("order_id", orderId);
        body.addProperty("party_name", partyName);
        body.addProperty("party_team_id", partyTeamId == null ? null : partyTeamId.toString());
        body.addProperty("active", active);
        body.addProperty("sync_status", syncStatus);
        body.addProperty("sync_message", syncMessage);
        return isOk(postJson("/api/mod/hire/party", body));
    }

    /**
     * The levels and action count are passed through unchanged; the callback gets the raw JSON or
     * null.
     */
    public void upgradeMinionAsync(UUID uuid, String username, String professionId, int currentLevel, int targetLevel,
            int actions, Consumer<JsonObject> callback) {
        JsonObject body = player(uuid, username);
        body.addProperty("profession", professionId);
        body.addProperty("current_level", currentLevel);
        body.addProperty("target_level", targetLevel);
        body.addProperty("actions", actions);
        async(() -> postJson("/api/mod/minions/upgrade", body), callback);
    }

    // ---- Sync and server commands ----

    public JsonObject fetchGameSyncPayload() {
        // Raw game-sync payload or null; ok is not checked here.
        return getJson("/api/mod/game-sync", false);
    }

    /**
     * Quiet like the icon-refresh poll. Returns null on failure, and an empty array when
     * "commands" is missing.
     */
    public JsonArray fetchPendingServerCommands() {
        JsonObject json = getJson("/api/mod/server-commands", true);
        if (json == null || !bool(json, "ok")) {
            return null;
        }
        return array(json, "commands");
    }

    /**
     * Sends the command's ok flag and output text back; true only when the site answered ok=true.
     */
    public boolean reportServerCommandResult(long id, boolean ok, String output) {
        JsonObject body = new JsonObject();
        body.addProperty("id", id);
        body.addProperty("ok", ok);
        body.addProperty("output", output);
        return isOk(postJson("/api/mod/server-commands/result", body));
    }

    // ---- HTTP ----

    private HttpRequest.Builder request(String path) {
        // URI.create throws IllegalArgumentException on a malformed URL, and newBuilder does the
        // same for a URI without an http or https scheme; get() and post() catch it.
        HttpRequest.Builder builder = HttpRequest.newBuilder(URI.create(baseUrl + path))
                .timeout(REQUEST_TIMEOUT)
                .header("Authorization", "Bearer " + token)
                .header("Accept", "application/json");
        // The mode header is sent only by clients created through forServer.
        if (serverMode != null) {
            builder.header("X-Trupe-Server-Mode", serverMode);
        }
        return builder;
    }

    /** Body of a 2xx answer, otherwise null. */
    private String get(String path, boolean quiet) {
        // A bad URL is logged and returned as null, like a network failure, so callers never see
        // the exception.
        try {
            HttpResponse<String> response = send(request(path).GET().build(),
                    HttpResponse.BodyHandlers.ofString(StandardCharsets.UTF_8), "GET", path, quiet);
            return response == null ? null : response.body();
        } catch (IllegalArgumentException e) {
            logFailure("GET", path, e.getMessage(), quiet);
            return null;
        }
    }

    /**
     * Always non-quiet: every POST failure is logged at warn level.
     */
    private String post(String path, JsonObject body) {
        try {
            HttpRequest req = request(path)
                    .header("Content-Type", "application/json")
                    .POST(HttpRequest.BodyPublishers.ofString(body.toString(), StandardCharsets.UTF_8))
                    .build();
            HttpResponse<String> response = send(req, HttpResponse.BodyHandlers.ofString(StandardCharsets.UTF_8),
                    "POST", path, false);
            return response == null ? null : response.body();
        } catch (IllegalArgumentException e) {
            logFailure("POST", path, e.getMessage(), false);
            return null;
        }
    }

    /**
     * The single place that performs HTTP; every failure becomes null and, apart from
     * interruption, is logged.
     */
    private <T> HttpResponse<T> send(HttpRequest req, HttpResponse.BodyHandler<T> handler, String method, String path,
            boolean quiet) {
        try {
            HttpResponse<T> response = HTTP.send(req, handler);
            // Integer division keeps only the status class: 204 gives 2 and passes, while 302 or
            // 404 give 3 or 4 and fail.
            if (response.statusCode() / 100 != 2) {
                logFailure(method, path, "HTTP " + response.statusCode(), quiet);
                return null;
            }
            return response;
        } catch (InterruptedException e) {
            // Restores the interrupt flag that HttpClient.send cleared, so the calling thread
            // still sees it; this case is not logged.
            Thread.currentThread().interrupt();
            return null;
        } catch (Exception e) {
            // Covers timeouts and I/O errors; the simple class name, such as HttpTimeoutException,
            // is kept in the log reason.
            logFailure(method, path, e.getClass().getSimpleName() + ": " + e.getMessage(), quiet);
            return null;
        }
    }

    /**
     * Null when the request failed or the body is not a JSON object.
     */
    private JsonObject getJson(String path, boolean quiet) {
        return parseObject(get(path, quiet));
    }

    /**
     * Same null rules as getJson, on the POST path.
     */
    private JsonObject postJson(String path, JsonObject body) {
        return parseObject(post(path, body));
    }

    /**
     * The callback always runs, on a trupe-api pool thread, not the caller's thread; code that
     * touches game state must move back to the server thread itself.
     */
    private static <T> void async(Supplier<T> call, Consumer<T> callback) {
        ASYNC.execute(() -> {
            T result;
            try {
                // Anything the call throws becomes a null result, so the callback still runs and
                // the caller's wait ends.
                result = call.get();
            } catch (Exception e) {
                TrupeRpg.LOGGER.warn("Falha na chamada a API do site: {}", e.getMessage());
                result = null;
            }
            // An exception thrown by the callback itself is not caught here.
            callback.accept(result);
        });
    }

    private static void logFailure(String method, String path, String reason, boolean quiet) {
        // The query string is left out so player names do not fill the log.
        String route = path.contains("?") ? path.substring(0, path.indexOf('?')) : path;
        // Quiet calls log at debug so polled endpoints do not repeat warnings during an outage.
        if (quiet) {
            TrupeRpg.LOGGER.debug("API do site: {} {} falhou ({})", method, route, reason);
        } else {
            TrupeRpg.LOGGER.warn("API do site: {} {} falhou ({})", method, route, reason);
        }
    }

    // ---- JSON ----

    private static JsonObject parseObject(String body) {
        // An empty body, such as a 204 answer, yields null like a failure.
        if (body == null || body.isBlank()) {
            return null;
        }
        try {
            JsonElement element = JsonParser.parseString(body);
            // A top-level array or primitive also yields null, since every caller here expects an
            // object.
            return element.isJsonObject() ? element.getAsJsonObject() : null;
        } catch (Exception e) {
            // Parse errors are always logged at warn, even for quiet requests.
            TrupeRpg.LOGGER.warn("Resposta invalida da API do site: {}", e.getMessage());
            return null;
        }
    }

    /**
     * Returns null when the field is missing, JSON null or not an object; missing bonus fields
     * become 0.
     */
    private static DoadorInfo parseDoador(JsonElement element) {
        if (element == null || !element.isJsonObject()) {
            return null;
        }
        JsonObject json = element.getAsJsonObject();
        return new DoadorInfo(str(json, "plan"), str(json, "label"), str(json, "chat_prefix"), str(json, "name_color"),
                str(json, "badge_bg_color"), str(json, "badge_text_color"), integer(json, "rpg_xp_bonus_pct"),
                integer(json, "tool_xp_bonus_pct"), integer(json, "tool_attr_bonus_pct"));
    }

    /**
     * Unlike purchaseResult, it returns null instead of a connection-error record when there is no
     * JSON.
     */
    private static ModerationActionResult actionResult(JsonObject json) {
        return json == null ? null : new ModerationActionResult(bool(json, "ok"), str(json, "error"));
    }

    /**
     * Never returns null, so purchase callbacks can show result.error directly.
     */
    private static ShopPurchaseResult purchaseResult(JsonObject json) {
        if (json == null) {
            return new ShopPurchaseResult(false, null, CONNECTION_ERROR);
        }
        return new ShopPurchaseResult(bool(json, "ok"), str(json, "message"), errorOf(json, "Falha na compra."));
    }

    /**
     * Same shape as purchaseResult, with its own fallback text for refused sales.
     */
    private static EconomySellResult sellResult(JsonObject json) {
        if (json == null) {
            return new EconomySellResult(false, null, CONNECTION_ERROR);
        }
        return new EconomySellResult(bool(json, "ok"), str(json, "message"), errorOf(json, "Falha na venda."));
    }

    /**
     * The shared "P" fields; a null uuid becomes JSON null instead of throwing.
     */
    private static JsonObject player(UUID uuid, String username) {
        JsonObject body = new JsonObject();
        body.addProperty("minecraft_uuid", uuid == null ? null : uuid.toString());
        body.addProperty("minecraft_username", username);
        return body;
    }

    private static String playerQuery(UUID uuid, String username) {
        // A null uuid or name becomes an empty value instead of being left out, e.g. no uuid and
        // name "Steve Jr" gives "uuid=&name=Steve+Jr".
        return "uuid=" + encode(uuid == null ? "" : uuid.toString()) + "&name=" + encode(username);
    }

    private static String encode(String value) {
        // Form encoding in UTF-8: spaces become "+", and null is sent as an empty string.
        return URLEncoder.encode(value == null ? "" : value, StandardCharsets.UTF_8);
    }

    /**
     * Order is kept; a null entry is added to the array as JSON null.
     */
    private static JsonArray stringArray(List<String> values) {
        JsonArray array = new JsonArray();
        for (String value : values) {
            array.add(value);
        }
        return array;
    }

    /**
     * Folds "no answer" and "refused" into false.
     */
    private static boolean isOk(JsonObject json) {
        return json != null && bool(json, "ok");
    }

    /** The site's error text when ok is false, otherwise null; fallback when ok is false without one. */
    private static String errorOf(JsonObject json, String fallback) {
        // On success the error text is dropped even if the site sent one.
        if (bool(json, "ok")) {
            return null;
        }
        String error = str(json, "error");
        // A blank error counts as missing, e.g. {ok:false, error:""} with fallback "Falha na
        // venda." yields the fallback.
        return error == null || error.isBlank() ? fallback : error;
    }

    /**
     * Primitives give their string form (the number 12 becomes "12"), objects and arrays give
     * their JSON text, and a missing or JSON-null field gives null.
     */
    private static String str(JsonObject json, String key) {
        JsonElement value = json.get(key);
        if (value == null || value.isJsonNull()) {
            return null;
        }
        return value.isJsonPrimitive() ? value.getAsString() : value.toString();
    }

    private static boolean bool(JsonObject json, String key) {
        JsonElement value = json.get(key);
        // Non-boolean primitives go through string parsing, so "true" reads as true but the number
        // 1 reads as false; objects and arrays are false.
        return value != null && value.isJsonPrimitive() && value.getAsBoolean();
    }

    private static int integer(JsonObject json, String key) {
        // The double is cast toward zero: 12.9 becomes 12, and values beyond the int range are
        // clamped to its limits.
        return (int) number(json, key);
    }

    private static double number(JsonObject json, String key) {
        JsonElement value = json.get(key);
        try {
            // Missing fields, objects and arrays become 0; a numeric string such as "3.5" still
            // parses to 3.5.
            return value != null && value.isJsonPrimitive() ? value.getAsDouble() : 0;
        } catch (NumberFormatException e) {
            // Text that is not a number, such as "abc" or the boolean true, ends here as 0.
            return 0;
        }
    }

    private static JsonArray array(JsonObject json, String key) {
        JsonElement value = json.get(key);
        // Returns a fresh empty array instead of null, so callers can loop without checking.
        return value != null && value.isJsonArray() ? value.getAsJsonArray() : new JsonArray();
    }
}
