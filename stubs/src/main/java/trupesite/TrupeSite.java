// Stand-in for the mod's web site (the Trupe Academy site and its /api/mod endpoints): not the mod's code and not
// the real site. A small HTTP server on a loopback port that answers the endpoints listed at the top of the mod's
// api/TrupeApiClient by doing the site's work on data it holds in memory, started from a seed JSON file.
package trupesite;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.util.Base64;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The site stand-in. Pointing the mod at it: in {@code <server folder>/world/serverconfig/truperpg-server.toml}
 * (TrupeConfig is a SERVER config; TrupeApiClient.forServer and the services read apiUrl and apiToken from it) put
 * <pre>
 *   apiUrl = "http://127.0.0.1:8765"
 *   apiToken = "dev-token"
 * </pre>
 * with the port and token it was started with. By hand: {@code scripts/site [--port 8765] [--token dev-token]
 * [--seed file.json]} (port 0 = any free port, printed at start; the token defaults to the seed's "token"). In a
 * test: {@code new TrupeSite().start(0, token, TrupeSite.seedFromClasspath())}, then stop().
 * Every /api/mod request needs "Authorization: Bearer <token>"; files under /uploads/ are public.
 */
public final class TrupeSite {
    private static final String[] STATS = {"vida", "forca", "destreza", "agilidade", "sorte", "inteligencia", "resistencia", "arcano"};

    private final Object lock = new Object();
    private HttpServer server;
    private ExecutorService executor;
    private JsonObject st;
    private String token;
    private String siteUrl;

    // ---- Start, stop, what a test needs ----

    /** Starts on 127.0.0.1:port (0 = any free port) and returns the bound port; a blank token takes the seed's. */
    public int start(int port, String token, JsonObject seed) throws IOException {
        st = seed.deepCopy();
        this.token = token != null && !token.isBlank() ? token : s(st, "token");
        if (this.token.isBlank()) throw new IllegalArgumentException("token ausente (argumento ou \"token\" na seed)");
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        executor = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "trupe-site");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
        siteUrl = "http://127.0.0.1:" + server.getAddress().getPort();
        return server.getAddress().getPort();
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
        }
    }

    /** Queues a command for the game server (GET /api/mod/server-commands); returns its id. */
    public long queueServerCommand(String command) {
        synchronized (lock) {
            long id = nextId(arr("server_commands"));
            arr("server_commands").add(obj("id", id, "command", command, "status", "pending"));
            return id;
        }
    }

    /** Puts an item in the mailbox of the account linked to that Minecraft name; returns the delivery id. */
    public String addDelivery(String minecraftUsername, String minecraftItem, int amount, String label) {
        synchronized (lock) {
            JsonObject account = accountByName(minecraftUsername);
            if (account == null) throw new IllegalArgumentException("Nenhuma conta vinculada a " + minecraftUsername);
            return deliver(account, "grant", label, minecraftItem, null, amount, "Equipe");
        }
    }

    /** A copy of everything the site holds, to inspect. */
    public JsonObject state() {
        synchronized (lock) {
            return st.deepCopy();
        }
    }

    public static JsonObject seedFromClasspath() throws IOException {
        try (InputStream in = TrupeSite.class.getResourceAsStream("/site-seed.json")) {
            if (in == null) throw new IOException("site-seed.json fora do class path");
            return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }

    public static JsonObject seedFromFile(Path file) throws IOException {
        return JsonParser.parseString(Files.readString(file)).getAsJsonObject();
    }

    public static void main(String[] args) throws Exception {
        int port = 8765;
        String token = null;
        Path seedFile = null;
        for (int n = 0; n + 1 < args.length; n += 2) {
            switch (args[n]) {
                case "--port" -> port = Integer.parseInt(args[n + 1]);
                case "--token" -> token = args[n + 1];
                case "--seed" -> seedFile = Path.of(args[n + 1]);
                default -> throw new IllegalArgumentException("Uso: [--port N] [--token T] [--seed arquivo.json]");
            }
        }
        TrupeSite site = new TrupeSite();
        int bound = site.start(port, token, seedFile == null ? seedFromClasspath() : seedFromFile(seedFile));
        System.out.println("Site Trupe (stand-in) em http://127.0.0.1:" + bound + " (apiToken \"" + site.token + "\")");
        Runtime.getRuntime().addShutdownHook(new Thread(site::stop));
        Thread.currentThread().join();
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) {
        try {
            String method = ex.getRequestMethod();
            String path = ex.getRequestURI().getPath();
            Object result;
            if (method.equals("GET") && path.startsWith("/uploads/")) {
                synchronized (lock) {
                    result = asset(path);
                }
            } else if (!("Bearer " + token).equals(ex.getRequestHeaders().getFirst("Authorization"))) {
                send(ex, 401, fail("Token invalido."));
                return;
            } else {
                String raw = method.equals("POST") ? new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8) : "";
                JsonObject body = raw.isBlank() ? new JsonObject() : JsonParser.parseString(raw).getAsJsonObject();
                synchronized (lock) {
                    result = route(method + " " + path, query(ex.getRequestURI().getRawQuery()), body);
                }
            }
            send(ex, result == null ? 404 : 200, result == null ? fail("Nao encontrado.") : result);
        } catch (Exception e) {
            try {
                send(ex, 500, fail("Erro interno: " + e));
            } catch (IOException ignored) {
                // the answer had already started
            }
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int status, Object answer) throws IOException {
        byte[] bytes = answer instanceof byte[] b ? b : answer.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", answer instanceof byte[] ? "image/png" : "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private Object route(String route, Map<String, String> q, JsonObject b) {
        JsonObject qa = account(q.get("uuid"), q.get("name"));
        JsonObject ba = account(s(b, "minecraft_uuid"), s(b, "minecraft_username"));
        String name = q.getOrDefault("name", "");
        return switch (route) {
            case "GET /api/mod/profile" -> qa == null ? obj("ok", true, "linked", false) : obj("ok", true, "linked", true,
                    "user_id", i(qa, "id"), "site_username", s(qa, "username"), "minecraft_username", s(qa, "minecraft_username"),
                    "coins", d(qa, "coins"), "role", s(qa, "role"), "doador", qa.has("doador") ? qa.get("doador").deepCopy() : JsonNull.INSTANCE); // the seed holds no plan: only a test may put an account's "doador" there
            case "GET /api/mod/lookup" -> qa == null ? obj("ok", true, "linked", false) : obj("ok", true, "linked", true,
                    "site_username", s(qa, "username"), "minecraft_username", s(qa, "minecraft_username"));
            case "POST /api/mod/link" -> link(b);
            case "GET /api/mod/access-gate" -> accessGate(q.get("uuid"), name);
            case "GET /api/mod/ban" -> banCheck(name, q.get("uuid"));
            case "POST /api/mod/bans" -> ban(b);
            case "POST /api/mod/bans/revoke" -> revokeBan(b);
            case "POST /api/mod/bans/ip" -> banIp(b);
            case "POST /api/mod/reports" -> report(b);
            case "GET /api/mod/shop" -> shop(qa);
            case "POST /api/mod/shop/buy" -> buyProduct(ba, i(b, "product_id"), i(b, "quantity"));
            case "POST /api/mod/marketplace/buy" -> buyListing(ba, i(b, "listing_id"));
            case "POST /api/mod/economy/sell" -> sell(ba, arrayOf(obj("minecraft_item", s(b, "minecraft_item"), "quantity", i(b, "quantity"))));
            case "POST /api/mod/economy/sell-batch" -> sell(ba, b.has("items") ? b.getAsJsonArray("items") : new JsonArray());
            case "GET /api/mod/economy/catalog" -> economyCatalog();
            case "POST /api/mod/economy/items" -> upsertEconomyItem(b, false);
            case "POST /api/mod/economy/items/edit" -> upsertEconomyItem(b, true);
            case "POST /api/mod/economy/items/remove" -> removeEconomyItem(b);
            case "GET /api/mod/store/options" -> obj("ok", true, "categories", arr("store_categories").deepCopy());
            case "POST /api/mod/store/products" -> createProduct(b);
            case "GET /api/mod/store/icon-refresh" -> pendingIconRefresh();
            case "POST /api/mod/store/icon-refresh/ack" -> ackIconRefresh(b);
            case "POST /api/mod/store/icon" -> uploadIcon(b);
            case "POST /api/mod/marketplace/listings" -> createListing(ba, b);
            case "GET /api/mod/marketplace/spotlight" -> spotlight();
            case "GET /api/mod/mailbox" -> mailbox(qa);
            case "POST /api/mod/mailbox/complete" -> completeDeliveries(ba, b);
            case "POST /api/mod/mailbox/reopen" -> reopenDeliveries(ba, b);
            case "GET /api/mod/doador/grants" -> obj("ok", true, "grants", new JsonArray()); // paid plans: none pending
            case "POST /api/mod/doador/grants/ack" -> fail("Concessao nao encontrada.");
            case "GET /api/mod/social/hub" -> hub(qa, "");
            case "GET /api/mod/social/search" -> search(qa, q.getOrDefault("q", ""));
            case "POST /api/mod/social/friends/request" -> friendRequest(ba, i(b, "target_user_id"));
            case "POST /api/mod/social/friends/respond" -> friendRespond(ba, i(b, "target_user_id"), bool(b, "accept"));
            case "GET /api/mod/social/messages" -> chat(qa, (int) number(q.get("user_id")));
            case "POST /api/mod/social/messages" -> sendMessage(ba, i(b, "target_user_id"), s(b, "content"));
            case "GET /api/mod/wiki" -> wikiCatalog();
            case "GET /api/mod/wiki/detail" -> wikiDetail(q.getOrDefault("slug", ""));
            case "GET /api/mod/wiki/topic" -> wikiTopic(q.getOrDefault("slug", ""), q.getOrDefault("topic", ""));
            case "GET /api/mod/phone/settings" -> phoneSettings(qa);
            case "GET /api/mod/phone/wallpaper" -> asset(s(qa == null ? null : qa.getAsJsonObject("phone"), "wallpaper"));
            case "GET /api/mod/bank" -> bank(qa);
            case "POST /api/mod/bank/transfer" -> transfer(ba, b);
            case "GET /api/mod/bank/search" -> bankSearch(qa, q.getOrDefault("q", ""));
            case "POST /api/mod/trade/complete" -> completeTrade(b);
            case "POST /api/mod/rpg/unlock" -> unlockNode(ba, s(b, "node_id"));
            case "POST /api/mod/rpg/reset-evolution" -> resetEvolution(ba);
            case "POST /api/mod/rpg/class-power" -> classPower(ba, s(b, "power_id"), d(b, "cost"));
            case "GET /api/mod/hire/contracts" -> hireContracts();
            case "POST /api/mod/hire/party" -> hireParty(b);
            case "POST /api/mod/minions/upgrade" -> upgradeMinion(ba, b);
            case "GET /api/mod/game-sync" -> gameSync();
            case "GET /api/mod/server-commands" -> pendingCommands();
            case "POST /api/mod/server-commands/result" -> commandResult(b);
            default -> null;
        };
    }

    // ---- Account, access, moderation ----

    private JsonObject link(JsonObject b) {
        String code = s(b, "code").trim().toUpperCase(Locale.ROOT);
        String uuid = s(b, "minecraft_uuid");
        String name = s(b, "minecraft_username");
        JsonObject linkCode = null;
        for (JsonObject c : objects(arr("link_codes"))) {
            if (code.equals(s(c, "code").toUpperCase(Locale.ROOT)) && !bool(c, "used")
                    && (s(c, "expires_at").isBlank() || Instant.parse(s(c, "expires_at")).isAfter(Instant.now()))) {
                linkCode = c;
            }
        }
        JsonObject owner = linkCode == null ? null : accountById(i(linkCode, "user_id"));
        if (owner == null || uuid.isBlank()) return fail("Codigo invalido ou expirado.");
        JsonObject byUuid = accountByUuid(uuid);
        JsonObject byName = accountByName(name);
        if (byUuid != null && byUuid != owner) return fail("Esta conta Minecraft ja esta vinculada a outro usuario do site.");
        if (byName != null && byName != owner) return fail("O nick " + name + " ja esta vinculado a outro usuario do site.");
        owner.addProperty("minecraft_uuid", uuid);
        owner.addProperty("minecraft_username", name);
        linkCode.addProperty("used", true);
        return obj("ok", true, "site_username", s(owner, "username"));
    }

    /** Permits a player whose uuid is linked to an account with Discord linked, and no one else under that nick. */
    private JsonObject accessGate(String uuid, String name) {
        JsonObject a = accountByUuid(uuid);
        JsonObject byName = accountByName(name);
        String minecraftLink = siteUrl + "/profile/minecraft";
        if (byName != null && byName != a) {
            return gate("Nick protegido", "O nick " + name + " esta vinculado a outra conta do site.", null, minecraftLink);
        }
        if (a == null) {
            return gate("Minecraft nao vinculado", "Vincule sua conta Minecraft no site para entrar no servidor.", null, minecraftLink);
        }
        if (s(a, "discord_id").isBlank()) {
            return gate("Discord nao vinculado", "Vincule seu Discord no site para entrar no servidor.",
                    siteUrl + "/profile/discord", null);
        }
        return obj("ok", true, "permitted", true);
    }

    private static JsonObject gate(String title, String message, String discordUrl, String minecraftUrl) {
        return obj("ok", true, "permitted", false, "title", title, "message", message, "discord_link_url", discordUrl,
                "minecraft_link_url", minecraftUrl);
    }

    private JsonObject activeBan(String name, String uuid) {
        for (JsonObject ban : objects(arr("bans"))) {
            if (bool(ban, "active") && (s(ban, "minecraft_username").equalsIgnoreCase(name) || sameUuid(s(ban, "minecraft_uuid"), uuid))) {
                return ban;
            }
        }
        return null;
    }

    private JsonObject banCheck(String name, String uuid) {
        JsonObject ban = activeBan(name, uuid);
        return ban == null ? obj("ok", true, "banned", false) : obj("ok", true, "banned", true, "reason", s(ban, "reason"),
                "banned_by", s(ban, "banned_by"), "banned_at", s(ban, "banned_at"),
                "appeal_url", siteUrl + "/support/tickets/new?type=account");
    }

    private JsonObject ban(JsonObject b) {
        String name = s(b, "minecraft_username").trim();
        if (name.isEmpty()) return fail("Informe o jogador.");
        JsonObject ban = activeBan(name, null);
        if (ban == null) {
            JsonObject account = accountByName(name);
            ban = obj("id", nextId(arr("bans")), "minecraft_username", name,
                    "minecraft_uuid", account == null ? null : s(account, "minecraft_uuid"), "banned_at", Instant.now().toString(), "active", true);
            arr("bans").add(ban);
        }
        ban.addProperty("reason", s(b, "reason").isBlank() ? "Banido" : s(b, "reason"));
        ban.addProperty("banned_by", s(b, "banned_by"));
        if (!s(b, "ip_address").isBlank()) ban.addProperty("ip_address", s(b, "ip_address"));
        return obj("ok", true);
    }

    private JsonObject revokeBan(JsonObject b) {
        String name = s(b, "minecraft_username");
        JsonObject ban = activeBan(name, null);
        if (ban == null) return fail("Jogador nao esta banido no site.");
        do {
            ban.addProperty("active", false);
            ban.addProperty("revoked_by", s(b, "revoked_by"));
            ban.addProperty("revoked_at", Instant.now().toString());
            ban = activeBan(name, null);
        } while (ban != null);
        return obj("ok", true);
    }

    private JsonObject banIp(JsonObject b) {
        JsonObject ban = activeBan(s(b, "minecraft_username"), null);
        if (ban == null) return fail("Ban nao encontrado para " + s(b, "minecraft_username") + ".");
        ban.addProperty("ip_address", s(b, "ip_address"));
        return obj("ok", true);
    }

    private JsonObject report(JsonObject b) {
        String reported = s(b, "reported_username").trim();
        if (reported.isEmpty() || s(b, "reason").isBlank()) return fail("Informe o jogador e o motivo.");
        if (reported.equalsIgnoreCase(s(b, "reporter_username"))) return fail("Voce nao pode reportar a si mesmo.");
        JsonObject row = b.deepCopy();
        row.addProperty("id", nextId(arr("reports")));
        row.addProperty("status", "open");
        row.addProperty("created_at", Instant.now().toString());
        arr("reports").add(row);
        return obj("ok", true);
    }

    // ---- Shop, store, economy, marketplace ----

    private JsonObject shop(JsonObject a) {
        JsonObject account = a == null ? obj("linked", false) : obj("linked", true, "site_username", s(a, "username"),
                "minecraft_username", s(a, "minecraft_username"), "coins", d(a, "coins"), "role", s(a, "role"));
        JsonArray store = new JsonArray();
        for (JsonObject p : objects(arr("store_products"))) {
            if (bool(p, "active")) {
                store.add(obj("id", i(p, "id"), "title", s(p, "title"), "description", s(p, "description"), "price", d(p, "price"),
                        "type", s(p, "type"), "stock", i(p, "stock"), "featured", bool(p, "featured"),
                        "category_name", categoryName(s(p, "category")), "minecraft_item", s(p, "minecraft_item"),
                        "minecraft_amount", i(p, "minecraft_amount")));
            }
        }
        JsonArray market = new JsonArray();
        for (JsonObject l : objects(arr("marketplace_listings"))) {
            if ("active".equals(s(l, "status"))) {
                market.add(obj("id", i(l, "id"), "title", s(l, "title"), "description", s(l, "description"), "price", d(l, "price"),
                        "payment_method", s(l, "payment_method"), "type", s(l, "type"), "seller_name", sellerName(l),
                        "category_name", s(l, "category_name"), "minecraft_item", s(l, "minecraft_item"),
                        "minecraft_item_nbt", s(l, "item_json"), "quantity", i(l, "quantity")));
            }
        }
        return obj("ok", true, "site_url", siteUrl, "account", account, "store", store, "marketplace", market);
    }

    private JsonObject buyProduct(JsonObject a, int productId, int quantity) {
        JsonObject p = find(arr("store_products"), "id", productId);
        int stock = i(p, "stock");
        double total = round(d(p, "price") * quantity);
        if (a == null) return fail("Conta nao vinculada.");
        if (p == null || !bool(p, "active") || quantity < 1) {
            return fail(p == null || !bool(p, "active") ? "Produto nao encontrado." : "Quantidade invalida.");
        }
        if (stock >= 0 && stock < quantity) return fail("Estoque insuficiente.");
        if (d(a, "coins") < total) return fail("Moedas insuficientes.");
        a.addProperty("coins", round(d(a, "coins") - total));
        if (stock >= 0) p.addProperty("stock", stock - quantity);
        String deliveryId = deliver(a, "store", s(p, "title"), s(p, "minecraft_item"), null, i(p, "minecraft_amount") * quantity, "Loja");
        purchase(a, "store", s(p, "title"), total, quantity, s(p, "minecraft_item"), i(p, "minecraft_amount"), null, deliveryId);
        return obj("ok", true, "message", "Compra concluida! " + quantity + "x " + s(p, "title") + " na sua mochila.");
    }

    private JsonObject buyListing(JsonObject a, int listingId) {
        JsonObject l = find(arr("marketplace_listings"), "id", listingId);
        if (a == null) return fail("Conta nao vinculada.");
        if (l == null || !"active".equals(s(l, "status"))) return fail("Anuncio nao encontrado ou ja vendido.");
        if (!"coins".equalsIgnoreCase(s(l, "payment_method"))) return fail("Este anuncio so pode ser comprado via PIX no site.");
        if (i(l, "seller_id") == i(a, "id")) return fail("Voce nao pode comprar seu proprio anuncio.");
        double price = d(l, "price");
        if (d(a, "coins") < price) return fail("Moedas insuficientes.");
        a.addProperty("coins", round(d(a, "coins") - price));
        JsonObject seller = accountById(i(l, "seller_id"));
        if (seller != null) seller.addProperty("coins", round(d(seller, "coins") + price));
        l.addProperty("status", "sold");
        l.addProperty("buyer_id", i(a, "id"));
        String nbt = s(l, "item_json").isBlank() ? null : s(l, "item_json");
        String deliveryId = deliver(a, "marketplace", s(l, "title"), s(l, "minecraft_item"), nbt, i(l, "quantity"), "Marketplace");
        purchase(a, "marketplace", s(l, "title"), price, 1, s(l, "minecraft_item"), i(l, "quantity"), nbt, deliveryId);
        return obj("ok", true, "message", "Compra concluida! " + s(l, "title") + " na sua mochila.");
    }

    /** Sells every line at the catalog price, or none of them. */
    private JsonObject sell(JsonObject a, JsonArray lines) {
        if (a == null || lines.isEmpty()) return fail(a == null ? "Conta nao vinculada." : "Nenhum item para vender.");
        double total = 0;
        int count = 0;
        for (JsonObject line : objects(lines)) {
            JsonObject item = economyItem(s(line, "minecraft_item"));
            if (item == null || i(line, "quantity") < 1) {
                return fail(item == null ? "Item nao esta a venda na economia: " + s(line, "minecraft_item") : "Quantidade invalida.");
            }
            total += d(item, "price") * i(line, "quantity");
            count += i(line, "quantity");
        }
        a.addProperty("coins", round(d(a, "coins") + round(total)));
        return obj("ok", true, "message", "Vendido: " + count + " item(ns) por " + coins(round(total)) + ".");
    }

    private JsonObject economyCatalog() {
        JsonArray items = new JsonArray();
        for (JsonObject item : objects(economy("items"))) {
            JsonObject row = obj("minecraft_item", s(item, "minecraft_item"), "display_name", s(item, "display_name"), "price", d(item, "price"));
            if (!s(item, "rarity").isBlank()) row.addProperty("rarity", s(item, "rarity"));
            items.add(row);
        }
        return obj("ok", true, "rarities", economy("rarities").deepCopy(), "items", items);
    }

    private JsonArray economy(String key) {
        return st.getAsJsonObject("economy").getAsJsonArray(key);
    }

    private JsonObject economyItem(String itemId) {
        for (JsonObject item : objects(economy("items"))) {
            if (itemKey(s(item, "minecraft_item")).equals(itemKey(itemId))) return item;
        }
        return null;
    }

    /** Null when the uuid belongs to a linked site admin, else the refusal. */
    private JsonObject requireAdmin(String uuid) {
        JsonObject a = accountByUuid(uuid);
        if (a == null) return fail("Conta nao vinculada.");
        return "admin".equalsIgnoreCase(s(a, "role")) ? null : fail("Apenas administradores do site podem fazer isso.");
    }

    private JsonObject upsertEconomyItem(JsonObject b, boolean editOnly) {
        JsonObject refused = requireAdmin(s(b, "minecraft_uuid"));
        String rarity = s(b, "rarity");
        JsonObject item = economyItem(s(b, "minecraft_item"));
        if (refused != null) return refused;
        if (s(b, "minecraft_item").isBlank() || d(b, "price") <= 0) return fail("Item ou preco invalido.");
        if (!rarity.isBlank() && find(economy("rarities"), "slug", rarity) == null) return fail("Raridade invalida: " + rarity);
        if (item == null && editOnly) return fail("Item nao encontrado na economia.");
        boolean updated = item != null;
        if (item == null) {
            item = obj("minecraft_item", itemKey(s(b, "minecraft_item")));
            economy("items").add(item);
        }
        item.addProperty("display_name", s(b, "display_name"));
        item.addProperty("price", round(d(b, "price")));
        item.addProperty("rarity", rarity.isBlank() ? null : rarity);
        if (!editOnly) item.addProperty("staff_name", s(b, "staff_name"));
        return editOnly ? obj("ok", true) : obj("ok", true, "updated", updated);
    }

    private JsonObject removeEconomyItem(JsonObject b) {
        JsonObject refused = requireAdmin(s(b, "minecraft_uuid"));
        JsonObject item = economyItem(s(b, "minecraft_item"));
        if (refused != null || item == null) return refused != null ? refused : fail("Item nao encontrado na economia.");
        economy("items").remove(item);
        return obj("ok", true, "display_name", s(item, "display_name"));
    }

    private JsonObject createProduct(JsonObject b) {
        JsonObject refused = requireAdmin(s(b, "minecraft_uuid"));
        String type = s(b, "type");
        String category = s(b, "category");
        if (refused != null) return refused;
        if (s(b, "name").isBlank() || s(b, "minecraft_item").isBlank() || d(b, "price") <= 0) {
            return fail("Informe nome, item e preco do produto.");
        }
        if (i(b, "minecraft_amount") < 1 || i(b, "stock") < -1) return fail("Quantidade ou estoque invalido.");
        if (!type.matches("rank|kit|cosmetic|other")) return fail("Tipo invalido: " + type);
        if (!category.isBlank() && find(arr("store_categories"), "slug", category) == null) {
            return fail("Categoria invalida: " + category);
        }
        long id = nextId(arr("store_products"));
        arr("store_products").add(obj("id", id, "title", s(b, "name"), "description", "", "price", round(d(b, "price")),
                "type", type, "stock", i(b, "stock"), "featured", false, "category", category.isBlank() ? null : category,
                "minecraft_item", s(b, "minecraft_item"), "minecraft_amount", i(b, "minecraft_amount"), "active", true));
        return obj("ok", true, "id", id);
    }

    /** The oldest request the server has not been sent yet (seeded in "icon_refresh"), marked sent. */
    private JsonObject pendingIconRefresh() {
        for (JsonObject request : objects(arr("icon_refresh"))) {
            JsonObject p = find(arr("store_products"), "id", i(request, "product_id"));
            if ("pending".equals(s(request, "status")) && p != null) {
                request.addProperty("status", "sent");
                return obj("ok", true, "item", obj("id", i(request, "id"), "product_id", i(p, "id"),
                        "minecraft_item", s(p, "minecraft_item"), "minecraft_amount", i(p, "minecraft_amount")));
            }
        }
        return obj("ok", true, "item", JsonNull.INSTANCE);
    }

    private JsonObject ackIconRefresh(JsonObject b) {
        JsonObject request = find(arr("icon_refresh"), "id", i(b, "id"));
        if (request == null) return fail("Pedido nao encontrado.");
        request.addProperty("status", bool(b, "success") ? "done" : "failed");
        request.addProperty("error", s(b, "error").isBlank() ? null : s(b, "error"));
        return obj("ok", true);
    }

    private JsonObject uploadIcon(JsonObject b) {
        JsonObject p = find(arr("store_products"), "id", i(b, "product_id"));
        String path = "/uploads/store/" + i(b, "product_id") + ".png";
        if (p == null || !saveImage(path, s(b, "image_base64"))) {
            return fail(p == null ? "Produto nao encontrado." : "Imagem invalida.");
        }
        p.addProperty("image", path);
        return obj("ok", true);
    }

    private JsonObject createListing(JsonObject a, JsonObject b) {
        String method = s(b, "payment_method");
        if (a == null) return fail("Conta nao vinculada.");
        if (s(b, "title").isBlank() || s(b, "description").isBlank() || s(b, "minecraft_item").isBlank()) {
            return fail("Preencha titulo, descricao e item.");
        }
        if (d(b, "price") <= 0 || i(b, "amount") < 1 || !method.matches("coins|pix")) {
            return fail("Preco, quantidade ou forma de pagamento invalida.");
        }
        long id = nextId(arr("marketplace_listings"));
        JsonObject l = obj("id", id, "seller_id", i(a, "id"), "title", s(b, "title"), "description", s(b, "description"),
                "price", round(d(b, "price")), "payment_method", method, "type", "item", "category_name", "Itens",
                "minecraft_item", s(b, "minecraft_item"), "item_json", s(b, "item_json").isBlank() ? null : s(b, "item_json"),
                "quantity", i(b, "amount"), "status", "active", "created_at", Instant.now().toString());
        if (saveImage("/uploads/marketplace/" + id + ".png", s(b, "image_base64"))) {
            l.addProperty("image", "/uploads/marketplace/" + id + ".png");
        }
        arr("marketplace_listings").add(l);
        return obj("ok", true, "message", "Anuncio publicado no site: " + s(b, "title"));
    }

    private JsonObject spotlight() {
        JsonArray listings = new JsonArray();
        for (JsonObject l : objects(arr("marketplace_listings"))) {
            if ("active".equals(s(l, "status"))) {
                listings.add(obj("id", i(l, "id"), "title", s(l, "title"), "seller_name", sellerName(l), "price", d(l, "price"),
                        "payment_method", s(l, "payment_method"), "category_name", s(l, "category_name")));
            }
        }
        return obj("ok", true, "listings", listings);
    }

    // ---- Mailbox ----

    /** A pending delivery "type-N" (store, marketplace, return, grant) for the account; returns its id. */
    private String deliver(JsonObject a, String type, String label, String item, String itemNbt, int amount, String source) {
        long n = 0;
        for (JsonObject d : objects(arr("deliveries"))) {
            if (s(d, "id").startsWith(type + "-")) n = Math.max(n, (long) number(s(d, "id").substring(type.length() + 1)));
        }
        String id = type + "-" + (n + 1);
        arr("deliveries").add(obj("id", id, "user_id", i(a, "id"), "type", type, "label", label, "minecraft_item", item,
                "minecraft_item_nbt", itemNbt, "amount", amount, "source", source, "status", "pending"));
        return id;
    }

    private void purchase(JsonObject a, String source, String title, double price, int quantity, String item, int amount,
            String itemNbt, String deliveryId) {
        arr("purchases").add(obj("id", nextId(arr("purchases")), "user_id", i(a, "id"), "source", source, "title", title,
                "price", price, "payment_method", "coins", "quantity", quantity, "minecraft_item", item, "minecraft_amount", amount,
                "minecraft_item_nbt", itemNbt, "delivery_id", deliveryId));
    }

    private JsonObject mailbox(JsonObject a) {
        JsonArray items = new JsonArray();
        for (JsonObject d : objects(arr("deliveries"))) {
            if (a != null && i(d, "user_id") == i(a, "id") && "pending".equals(s(d, "status"))) {
                items.add(obj("id", s(d, "id"), "type", s(d, "type"), "label", s(d, "label"), "minecraft_item", s(d, "minecraft_item"),
                        "minecraft_item_nbt", d.get("minecraft_item_nbt"), "amount", i(d, "amount"), "source", s(d, "source"),
                        "delivery_ids", arrayOf(new JsonPrimitive(s(d, "id")))));
            }
        }
        return obj("ok", true, "linked", a != null, "site_username", a == null ? "" : s(a, "username"), "items", items);
    }

    /** The player's deliveries with those ids, all in the given status, or null. */
    private JsonArray ownDeliveries(JsonObject a, JsonObject b, String status) {
        JsonArray found = new JsonArray();
        for (JsonElement id : b.has("delivery_ids") ? b.getAsJsonArray("delivery_ids") : new JsonArray()) {
            JsonObject d = find(arr("deliveries"), "id", id.getAsString());
            if (a == null || d == null || i(d, "user_id") != i(a, "id") || !status.equals(s(d, "status"))) return null;
            found.add(d);
        }
        return found.isEmpty() ? null : found;
    }

    private JsonObject completeDeliveries(JsonObject a, JsonObject b) {
        JsonArray deliveries = ownDeliveries(a, b, "pending");
        if (deliveries == null) return fail("Entrega nao encontrada ou ja resgatada.");
        for (JsonObject d : objects(deliveries)) {
            if (bool(b, "success")) {
                d.addProperty("status", "delivered");
                d.addProperty("delivered_at", Instant.now().toString());
            }
            d.addProperty("error", s(b, "error").isBlank() ? null : s(b, "error"));
        }
        return obj("ok", true);
    }

    private JsonObject reopenDeliveries(JsonObject a, JsonObject b) {
        JsonArray deliveries = ownDeliveries(a, b, "delivered");
        if (deliveries == null) return fail("Entrega nao encontrada.");
        for (JsonObject d : objects(deliveries)) {
            d.addProperty("status", "pending");
            d.addProperty("error", s(b, "error"));
        }
        return obj("ok", true);
    }

    // ---- Social, wiki, phone ----

    /** self, friend, pending_sent, pending_received or none. */
    private String relationship(JsonObject a, JsonObject other) {
        JsonObject f = friendship(i(a, "id"), i(other, "id"));
        if (i(a, "id") == i(other, "id")) return "self";
        if (f == null) return "none";
        if ("accepted".equals(s(f, "status"))) return "friend";
        return i(f, "from_user_id") == i(a, "id") ? "pending_sent" : "pending_received";
    }

    private JsonObject friendship(int x, int y) {
        for (JsonObject f : objects(arr("friendships"))) {
            if ((i(f, "from_user_id") == x && i(f, "to_user_id") == y) || (i(f, "from_user_id") == y && i(f, "to_user_id") == x)) {
                return f;
            }
        }
        return null;
    }

    private static JsonObject person(JsonObject a) {
        return obj("user_id", i(a, "id"), "username", s(a, "username"), "minecraft_username", s(a, "minecraft_username"));
    }

    private JsonObject hub(JsonObject a, String message) {
        if (a == null) return obj("ok", true, "linked", false, "message", "Conta nao vinculada.");
        JsonArray friends = new JsonArray();
        JsonArray incoming = new JsonArray();
        JsonArray conversations = new JsonArray();
        for (JsonObject other : objects(arr("accounts"))) {
            String rel = relationship(a, other);
            if (rel.equals("friend")) {
                friends.add(with(with(person(other), "minecraft_uuid", s(other, "minecraft_uuid")), "online", false));
            } else if (rel.equals("pending_received")) {
                incoming.add(person(other));
            }
            JsonObject last = null;
            int unread = 0;
            for (JsonObject m : conversation(i(a, "id"), i(other, "id"))) {
                last = m;
                unread += i(m, "receiver_id") == i(a, "id") && !bool(m, "read") ? 1 : 0;
            }
            if (last != null) {
                conversations.add(with(with(person(other), "last_message", s(last, "content")), "unread_count", unread));
            }
        }
        JsonArray purchases = new JsonArray();
        for (JsonObject p : objects(arr("purchases"))) {
            if (i(p, "user_id") == i(a, "id")) {
                JsonObject d = find(arr("deliveries"), "id", s(p, "delivery_id"));
                purchases.add(with(p.deepCopy(), "delivery_status", s(d, "status")));
            }
        }
        JsonArray contracts = new JsonArray();
        for (JsonObject c : objects(arr("hire_contracts"))) {
            boolean employer = i(c, "employer_id") == i(a, "id");
            if (employer || i(c, "contractor_id") == i(a, "id")) {
                contracts.add(obj("order_id", i(c, "order_id"), "listing_title", s(c, "listing_title"), "status", s(c, "status"),
                        "status_label", "active".equals(s(c, "status")) ? "Em andamento" : "Encerrado",
                        "role", employer ? "employer" : "contractor", "role_label", employer ? "Contratante" : "Contratado",
                        "other_party", s(accountById(i(c, employer ? "contractor_id" : "employer_id")), "username"),
                        "party_name", s(c, "party_name"), "party_pending", "pending".equals(s(c, "sync_status")),
                        "party_conflict", "conflict".equals(s(c, "sync_status")), "party_sync_message", s(c, "sync_message"),
                        "party_display_name", s(c, "party_name")));
            }
        }
        JsonObject account = obj("user_id", i(a, "id"), "site_username", s(a, "username"), "minecraft_username",
                s(a, "minecraft_username"), "avatar", s(a, "avatar"), "role", s(a, "role"), "coins", d(a, "coins"),
                "bio", s(a, "bio"), "friend_count", friends.size());
        return obj("ok", true, "linked", true, "message", message, "account", account, "friends", friends,
                "incoming_requests", incoming, "conversations", conversations, "purchases", purchases, "hire_contracts", contracts);
    }

    private JsonObject search(JsonObject a, String text) {
        String needle = text.trim().toLowerCase(Locale.ROOT);
        if (a == null || needle.length() < 2) return hub(a, "Digite ao menos 2 letras.");
        JsonArray results = new JsonArray();
        for (JsonObject other : objects(arr("accounts"))) {
            if (other != a && matches(other, needle)) results.add(with(person(other), "relationship", relationship(a, other)));
        }
        return with(hub(a, results.size() + " resultado(s) para \"" + text.trim() + "\"."), "search_results", results);
    }

    private JsonObject friendRequest(JsonObject a, int targetId) {
        JsonObject target = accountById(targetId);
        if (a == null || target == null || target == a) return hub(a, "Usuario invalido.");
        String rel = relationship(a, target);
        if (rel.equals("pending_received")) {
            friendship(i(a, "id"), targetId).addProperty("status", "accepted");
            return hub(a, "Agora voce e amigo de " + s(target, "username") + ".");
        }
        if (!rel.equals("none")) return hub(a, rel.equals("friend") ? "Voces ja sao amigos." : "Pedido ja enviado.");
        arr("friendships").add(obj("id", nextId(arr("friendships")), "from_user_id", i(a, "id"), "to_user_id", targetId,
                "status", "pending"));
        return hub(a, "Pedido de amizade enviado para " + s(target, "username") + ".");
    }

    private JsonObject friendRespond(JsonObject a, int targetId, boolean accept) {
        JsonObject target = accountById(targetId);
        if (a == null || target == null || !relationship(a, target).equals("pending_received")) {
            return hub(a, "Pedido de amizade nao encontrado.");
        }
        JsonObject f = friendship(i(a, "id"), targetId);
        if (!accept) {
            arr("friendships").remove(f);
            return hub(a, "Pedido recusado.");
        }
        f.addProperty("status", "accepted");
        return hub(a, "Agora voce e amigo de " + s(target, "username") + ".");
    }

    private Iterable<JsonObject> conversation(int x, int y) {
        JsonArray list = new JsonArray();
        for (JsonObject m : objects(arr("messages"))) {
            if ((i(m, "sender_id") == x && i(m, "receiver_id") == y) || (i(m, "sender_id") == y && i(m, "receiver_id") == x)) {
                list.add(m);
            }
        }
        return objects(list);
    }

    /** The conversation with other, read by a (which marks what a received as read). */
    private JsonObject chatObject(JsonObject a, JsonObject other) {
        JsonArray messages = new JsonArray();
        for (JsonObject m : conversation(i(a, "id"), i(other, "id"))) {
            messages.add(obj("id", i(m, "id"), "sender_id", i(m, "sender_id"), "sender_name", s(accountById(i(m, "sender_id")), "username"),
                    "content", s(m, "content"), "mine", i(m, "sender_id") == i(a, "id")));
            if (i(m, "receiver_id") == i(a, "id")) m.addProperty("read", true);
        }
        return with(person(other), "messages", messages);
    }

    private JsonObject chat(JsonObject a, int otherId) {
        JsonObject other = accountById(otherId);
        return a == null || other == null ? fail("Conversa nao encontrada.") : obj("ok", true, "chat", chatObject(a, other));
    }

    private JsonObject sendMessage(JsonObject a, int targetId, String content) {
        JsonObject target = accountById(targetId);
        if (a == null || target == null || !relationship(a, target).equals("friend")) {
            return fail("Voces precisam ser amigos para conversar.");
        }
        if (content.isBlank()) return fail("Digite uma mensagem.");
        arr("messages").add(obj("id", nextId(arr("messages")), "sender_id", i(a, "id"), "receiver_id", targetId,
                "content", content.trim(), "created_at", Instant.now().toString(), "read", false));
        return obj("ok", true, "message", "Mensagem enviada.", "chat", chatObject(a, target), "hub", hub(a, "Mensagem enviada."));
    }

    private JsonObject wikiCatalog() {
        JsonArray wikis = new JsonArray();
        for (JsonObject w : objects(arr("wikis"))) {
            JsonObject row = without(w, "topics", "images", "content_plain");
            row.addProperty("topic_count", w.getAsJsonArray("topics").size());
            wikis.add(row);
        }
        return obj("ok", true, "site_url", siteUrl, "wikis", wikis);
    }

    private static JsonArray topicSummaries(JsonObject w) {
        JsonArray topics = new JsonArray();
        for (JsonObject t : objects(w.getAsJsonArray("topics"))) topics.add(without(t, "content_plain"));
        return topics;
    }

    private JsonObject wikiDetail(String slug) {
        JsonObject w = find(arr("wikis"), "slug", slug);
        if (w == null) return null;
        w.addProperty("views", i(w, "views") + 1);
        return obj("ok", true, "site_url", siteUrl, "wiki", with(w.deepCopy(), "topics", topicSummaries(w)));
    }

    private JsonObject wikiTopic(String slug, String topicSlug) {
        JsonObject w = find(arr("wikis"), "slug", slug);
        JsonObject t = w == null ? null : find(w.getAsJsonArray("topics"), "slug", topicSlug);
        if (t == null) return null;
        JsonObject wiki = obj("id", i(w, "id"), "title", s(w, "title"), "slug", s(w, "slug"), "mod_name", s(w, "mod_name"));
        return obj("ok", true, "site_url", siteUrl, "wiki", wiki, "topic", t.deepCopy(), "topics", topicSummaries(w),
                "images", w.getAsJsonArray("images").deepCopy());
    }

    private static JsonObject phoneSettings(JsonObject a) {
        JsonObject phone = a != null && a.has("phone") ? a.getAsJsonObject("phone") : new JsonObject();
        return obj("ok", true, "theme", s(phone, "theme").isBlank() ? "dark" : s(phone, "theme"),
                "theme_colors", phone.has("theme_colors") ? phone.get("theme_colors").deepCopy() : new JsonObject(),
                "wallpaper", s(phone, "wallpaper").isBlank() ? null : s(phone, "wallpaper"));
    }

    // ---- Bank, trade ----

    private JsonObject bank(JsonObject a) {
        if (a == null) return obj("ok", true, "linked", false, "balance", 0, "history", new JsonArray());
        JsonArray history = new JsonArray();
        JsonArray transfers = arr("transfers");
        for (int n = transfers.size() - 1; n >= 0; n--) {
            JsonObject t = transfers.get(n).getAsJsonObject();
            boolean out = i(t, "sender_id") == i(a, "id");
            if (out || i(t, "receiver_id") == i(a, "id")) {
                history.add(obj("id", i(t, "id"), "reference_code", s(t, "reference_code"), "direction", out ? "sent" : "received",
                        "counterparty", s(accountById(i(t, out ? "receiver_id" : "sender_id")), "username"),
                        "amount", d(t, "amount"), "amount_label", coins(d(t, "amount")), "note", s(t, "note"),
                        "created_at", s(t, "created_at"), "kind", s(t, "kind")));
            }
        }
        return obj("ok", true, "linked", true, "site_username", s(a, "username"), "minecraft_username", s(a, "minecraft_username"),
                "balance", d(a, "coins"), "history", history);
    }

    private void move(JsonObject from, JsonObject to, double amount, String note, String kind, String reference) {
        from.addProperty("coins", round(d(from, "coins") - amount));
        to.addProperty("coins", round(d(to, "coins") + amount));
        arr("transfers").add(obj("id", nextId(arr("transfers")), "reference_code", reference, "sender_id", i(from, "id"),
                "receiver_id", i(to, "id"), "amount", amount, "note", note, "kind", kind, "created_at", Instant.now().toString()));
    }

    private JsonObject transfer(JsonObject a, JsonObject b) {
        JsonObject receiver = accountById(i(b, "receiver_id"));
        for (JsonObject other : objects(arr("accounts"))) {
            if (receiver == null && (s(other, "username").equalsIgnoreCase(s(b, "receiver").trim())
                    || s(other, "minecraft_username").equalsIgnoreCase(s(b, "receiver").trim()))) {
                receiver = other;
            }
        }
        double amount = round(number(s(b, "amount").trim().replace(',', '.')));
        if (a == null || receiver == null || receiver == a) {
            return fail(a == null ? "Conta nao vinculada." : receiver == null ? "Destinatario nao encontrado."
                    : "Voce nao pode transferir para si mesmo.");
        }
        if (!(amount > 0) || d(a, "coins") < amount) return fail(amount > 0 ? "Saldo insuficiente." : "Valor invalido.");
        move(a, receiver, amount, s(b, "note"), "transfer", String.format(Locale.ROOT, "TRF-%06d", nextId(arr("transfers"))));
        return obj("ok", true, "message", "Transferencia de " + coins(amount) + " para " + s(receiver, "username") + " concluida.",
                "bank", bank(a), "receiver_minecraft_username", s(receiver, "minecraft_username"), "sender_name", s(a, "username"),
                "amount_label", coins(amount), "amount", amount);
    }

    private JsonObject bankSearch(JsonObject a, String text) {
        JsonArray results = new JsonArray();
        String needle = text.trim().toLowerCase(Locale.ROOT);
        for (JsonObject other : objects(arr("accounts"))) {
            if (a != null && other != a && needle.length() >= 2 && results.size() < 10 && matches(other, needle)) {
                results.add(obj("id", i(other, "id"), "username", s(other, "username"), "minecraft_username", s(other, "minecraft_username"),
                        "verified", bool(other, "verified"), "avatar", s(other, "avatar"),
                        "avatar_url", s(other, "avatar").isBlank() ? "" : siteUrl + s(other, "avatar")));
            }
        }
        return obj("ok", true, "results", results);
    }

    /** Each side pays the coins it offered to the other; the items are swapped in game. */
    private JsonObject completeTrade(JsonObject b) {
        JsonObject initiator = accountByUuid(s(b, "initiator_uuid"));
        JsonObject partner = accountByUuid(s(b, "partner_uuid"));
        double initiatorCoins = round(number(s(b, "initiator_coins")));
        double partnerCoins = round(number(s(b, "partner_coins")));
        if (initiator == null || partner == null) return fail("As duas contas precisam estar vinculadas ao site.");
        if (!(initiatorCoins >= 0 && partnerCoins >= 0)) return fail("Valor de moedas invalido.");
        if (d(initiator, "coins") < initiatorCoins || d(partner, "coins") < partnerCoins) {
            return fail("Saldo insuficiente para concluir o trade.");
        }
        long id = nextId(arr("trades"));
        String reference = String.format(Locale.ROOT, "TRD-%06d", id);
        JsonObject trade = b.deepCopy();
        trade.addProperty("id", id);
        trade.addProperty("reference_code", reference);
        trade.addProperty("created_at", Instant.now().toString());
        arr("trades").add(trade);
        if (initiatorCoins > 0 || partnerCoins == 0) move(initiator, partner, initiatorCoins, s(b, "note"), "trade", reference);
        if (partnerCoins > 0) move(partner, initiator, partnerCoins, s(b, "note"), "trade", reference);
        return obj("ok", true, "reference_code", reference, "bank", bank(initiator));
    }

    // ---- RPG, hire, minions, sync, server commands ----

    private JsonObject rpgRow(JsonObject a, boolean create) {
        for (JsonObject row : objects(arr("rpg_players"))) {
            if (sameUuid(s(row, "minecraft_uuid"), s(a, "minecraft_uuid"))) return row;
        }
        if (!create) return null;
        JsonObject row = obj("minecraft_uuid", s(a, "minecraft_uuid"), "level", 1, "xp", 0, "unspent_points", 0);
        for (String stat : STATS) row.addProperty("stat_" + stat, 0);
        with(row, "rpg_kind", JsonNull.INSTANCE).addProperty("evolution_nodes", "{}");
        arr("rpg_players").add(row);
        return row;
    }

    /** Adds the node to the player's tree of their chosen kind (evolution_nodes: {"KIND": [ids]}). */
    private JsonObject unlockNode(JsonObject a, String nodeId) {
        JsonObject row = a == null ? null : rpgRow(a, false);
        String kind = s(row, "rpg_kind");
        if (row == null || kind.isBlank() || nodeId.isBlank()) {
            return fail(a == null ? "Conta nao vinculada." : "Escolha uma especializacao e um no validos.");
        }
        JsonElement parsed = JsonParser.parseString(s(row, "evolution_nodes").isBlank() ? "{}" : s(row, "evolution_nodes"));
        JsonObject nodes = parsed.isJsonObject() ? parsed.getAsJsonObject() : new JsonObject();
        JsonArray unlocked = nodes.has(kind) ? nodes.getAsJsonArray(kind) : new JsonArray();
        JsonPrimitive id = new JsonPrimitive(nodeId.trim().toLowerCase(Locale.ROOT));
        if (!unlocked.contains(id)) unlocked.add(id);
        nodes.add(kind, unlocked);
        row.addProperty("evolution_nodes", nodes.toString());
        return obj("ok", true);
    }

    private JsonObject resetEvolution(JsonObject a) {
        double cost = d(st.getAsJsonObject("rpg").getAsJsonObject("config"), "evolution_reset_cost");
        if (a == null || d(a, "coins") < cost) {
            return fail(a == null ? "Conta nao vinculada." : "Moedas insuficientes: o reset custa " + coins(cost) + ".");
        }
        a.addProperty("coins", round(d(a, "coins") - cost));
        rpgRow(a, true).addProperty("evolution_nodes", "{}");
        return obj("ok", true, "coins", d(a, "coins"), "charged", cost, "site_username", s(a, "username"),
                "minecraft_username", s(a, "minecraft_username"));
    }

    private JsonObject classPower(JsonObject a, String powerId, double cost) {
        JsonObject row = a == null ? null : rpgRow(a, false);
        JsonArray powers = row != null && row.has("class_purchased_powers") ? row.getAsJsonArray("class_purchased_powers") : new JsonArray();
        if (a == null || powerId.isBlank() || cost < 0) return fail(a == null ? "Conta nao vinculada." : "Poder invalido.");
        if (powers.contains(new JsonPrimitive(powerId))) return fail("Poder ja adquirido.");
        if (d(a, "coins") < cost) return fail("Moedas insuficientes.");
        a.addProperty("coins", round(d(a, "coins") - cost));
        powers.add(powerId);
        rpgRow(a, true).add("class_purchased_powers", powers);
        return obj("ok", true, "coins", d(a, "coins"));
    }

    /** Active contracts between two accounts linked to Minecraft. */
    private JsonObject hireContracts() {
        JsonArray contracts = new JsonArray();
        for (JsonObject c : objects(arr("hire_contracts"))) {
            JsonObject employer = accountById(i(c, "employer_id"));
            JsonObject contractor = accountById(i(c, "contractor_id"));
            if ("active".equals(s(c, "status")) && !s(employer, "minecraft_uuid").isBlank() && !s(contractor, "minecraft_uuid").isBlank()) {
                contracts.add(obj("order_id", i(c, "order_id"), "employer_uuid", s(employer, "minecraft_uuid"),
                        "contractor_uuid", s(contractor, "minecraft_uuid"), "employer_mc", s(employer, "minecraft_username"),
                        "contractor_mc", s(contractor, "minecraft_username"), "party_name", s(c, "party_name")));
            }
        }
        return obj("ok", true, "contracts", contracts);
    }

    private JsonObject hireParty(JsonObject b) {
        JsonObject c = find(arr("hire_contracts"), "order_id", i(b, "order_id"));
        if (c == null) return fail("Contrato nao encontrado.");
        c.addProperty("party_name", s(b, "party_name"));
        c.add("party_team_id", b.get("party_team_id"));
        c.addProperty("party_active", bool(b, "active"));
        c.addProperty("sync_status", s(b, "sync_status"));
        c.addProperty("sync_message", s(b, "sync_message"));
        return obj("ok", true);
    }

    /** Charges the next level's cost; the rule (costs and actions per level) is the seed's "minion_upgrade". */
    private JsonObject upgradeMinion(JsonObject a, JsonObject b) {
        JsonObject rule = st.getAsJsonObject("minion_upgrade");
        int target = i(b, "target_level");
        long cost = target == 1 ? 0 : Math.round(d(rule, "base_cost") * Math.pow(d(rule, "cost_growth"), target - 1));
        int actions = target == 1 ? i(rule, "first_actions")
                : (int) Math.round(d(rule, "base_actions") * Math.pow(d(rule, "action_growth"), target - 1));
        if (a == null || s(b, "profession").isBlank() || target < 1 || target != i(b, "current_level") + 1) {
            return fail(a == null ? "Conta nao vinculada." : "Nivel de upgrade invalido.");
        }
        if (i(b, "actions") < actions) return fail("Acoes insuficientes: sao necessarias " + actions + ".");
        if (d(a, "coins") < cost) return fail("Moedas insuficientes: o upgrade custa " + coins(cost) + ".");
        a.addProperty("coins", round(d(a, "coins") - cost));
        JsonObject record = with(with(b.deepCopy(), "user_id", i(a, "id")), "cost", cost);
        arr("minion_upgrades").add(with(record, "created_at", Instant.now().toString()));
        return obj("ok", true, "coins", d(a, "coins"), "cost", cost);
    }

    private JsonObject gameSync() {
        JsonArray players = new JsonArray();
        for (JsonObject row : objects(arr("rpg_players"))) players.add(without(row, "class_purchased_powers"));
        JsonObject rpg = st.getAsJsonObject("rpg");
        return obj("ok", true, "evolution", obj("config", rpg.get("evolution").deepCopy()),
                "rpg", obj("config", rpg.get("config").deepCopy()), "players", players);
    }

    /** The commands not yet sent to the server, marked sent. */
    private JsonObject pendingCommands() {
        JsonArray commands = new JsonArray();
        for (JsonObject c : objects(arr("server_commands"))) {
            if ("pending".equals(s(c, "status"))) {
                c.addProperty("status", "sent");
                commands.add(obj("id", c.get("id").getAsLong(), "command", s(c, "command")));
            }
        }
        return obj("ok", true, "commands", commands);
    }

    private JsonObject commandResult(JsonObject b) {
        JsonObject c = find(arr("server_commands"), "id", i(b, "id"));
        if (c == null) return fail("Comando nao encontrado.");
        c.addProperty("status", bool(b, "ok") ? "done" : "failed");
        c.addProperty("output", s(b, "output"));
        return obj("ok", true);
    }

    // ---- Data helpers ----

    private JsonArray arr(String key) {
        if (!st.has(key) || !st.get(key).isJsonArray()) st.add(key, new JsonArray());
        return st.getAsJsonArray(key);
    }

    private static Iterable<JsonObject> objects(JsonArray array) {
        return () -> array.asList().stream().filter(JsonElement::isJsonObject).map(JsonElement::getAsJsonObject).iterator();
    }

    private static JsonObject find(JsonArray array, String key, Object value) {
        for (JsonObject o : objects(array)) {
            String held = value instanceof Number ? String.valueOf((long) d(o, key)) : s(o, key);
            if (o.has(key) && held.equals(String.valueOf(value))) return o;
        }
        return null;
    }

    private static long nextId(JsonArray array) {
        long max = 0;
        for (JsonObject o : objects(array)) max = Math.max(max, (long) d(o, "id"));
        return max + 1;
    }

    private JsonObject accountById(int id) {
        return find(arr("accounts"), "id", id);
    }

    private JsonObject accountByUuid(String uuid) {
        for (JsonObject a : objects(arr("accounts"))) if (sameUuid(s(a, "minecraft_uuid"), uuid)) return a;
        return null;
    }

    private JsonObject accountByName(String name) {
        for (JsonObject a : objects(arr("accounts"))) {
            if (name != null && !name.isBlank() && s(a, "minecraft_username").equalsIgnoreCase(name)) return a;
        }
        return null;
    }

    /** The linked account: by the uuid when one is sent, else by the Minecraft name. */
    private JsonObject account(String uuid, String name) {
        return uuid != null && !uuid.isBlank() ? accountByUuid(uuid) : accountByName(name);
    }

    private static boolean matches(JsonObject account, String needle) {
        return s(account, "username").toLowerCase(Locale.ROOT).contains(needle)
                || s(account, "minecraft_username").toLowerCase(Locale.ROOT).contains(needle);
    }

    private String sellerName(JsonObject listing) {
        return s(accountById(i(listing, "seller_id")), "username");
    }

    private String categoryName(String slug) {
        return s(find(arr("store_categories"), "slug", slug), "name");
    }

    private byte[] asset(String path) {
        JsonObject assets = st.has("assets") ? st.getAsJsonObject("assets") : new JsonObject();
        return path.isBlank() || !assets.has(path) ? null : Base64.getDecoder().decode(assets.get(path).getAsString());
    }

    private boolean saveImage(String path, String base64) {
        try {
            byte[] bytes = Base64.getDecoder().decode(base64.trim());
            if (bytes.length == 0) return false;
            if (!st.has("assets")) st.add("assets", new JsonObject());
            st.getAsJsonObject("assets").addProperty(path, Base64.getEncoder().encodeToString(bytes));
            return true;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    private static boolean sameUuid(String x, String y) {
        return x != null && y != null && !x.isBlank() && x.replace("-", "").equalsIgnoreCase(y.replace("-", ""));
    }

    private static String itemKey(String itemId) {
        String id = itemId == null ? "" : itemId.trim().toLowerCase(Locale.ROOT);
        return id.contains(":") ? id : "minecraft:" + id;
    }

    private static double round(double value) {
        return Math.round(value * 100) / 100.0;
    }

    /** "12 moedas" or "12,50 moedas", as the mod writes coin values. */
    private static String coins(double value) {
        if (Math.abs(value - Math.rint(value)) < 0.001) return String.format(Locale.ROOT, "%.0f moedas", value);
        return String.format(Locale.ROOT, "%.2f moedas", value).replace('.', ',');
    }

    private static JsonObject fail(String error) {
        return obj("ok", false, "error", error);
    }

    /** An object from key, value pairs (a null String value is stored as JSON null). */
    private static JsonObject obj(Object... keysAndValues) {
        JsonObject o = new JsonObject();
        for (int n = 0; n < keysAndValues.length; n += 2) with(o, (String) keysAndValues[n], keysAndValues[n + 1]);
        return o;
    }

    private static JsonArray arrayOf(JsonElement element) {
        JsonArray array = new JsonArray();
        array.add(element);
        return array;
    }

    private static JsonObject with(JsonObject o, String key, Object value) {
        switch (value) {
            case JsonElement e -> o.add(key, e);
            case Boolean v -> o.addProperty(key, v);
            case Number v -> o.addProperty(key, v);
            case null, default -> o.addProperty(key, (String) value);
        }
        return o;
    }

    private static JsonObject without(JsonObject o, String... keys) {
        JsonObject copy = o.deepCopy();
        for (String key : keys) copy.remove(key);
        return copy;
    }

    private static String s(JsonObject o, String key) {
        JsonElement v = o == null ? null : o.get(key);
        return v == null || v.isJsonNull() ? "" : v.isJsonPrimitive() ? v.getAsString() : v.toString();
    }

    private static int i(JsonObject o, String key) {
        return (int) d(o, key);
    }

    private static double d(JsonObject o, String key) {
        return number(s(o, key));
    }

    /** The number in the text, 0 when there is none. */
    private static double number(String text) {
        try {
            return text == null || text.isBlank() ? 0 : Double.parseDouble(text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static boolean bool(JsonObject o, String key) {
        return Boolean.parseBoolean(s(o, key));
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                q.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return q;
    }
}
