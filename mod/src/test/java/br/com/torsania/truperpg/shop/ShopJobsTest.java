/*
 * Runs the shop flows on one shared server against the site's tables: the catalog command, store
 * and marketplace purchases, economy sales and the addloja admin command. Each purchase or sale
 * sends a client payload as a player and waits for the shop result line, then checks site rows
 * such as deliveries, marketplace_listings and store_products. The players are shared, and each
 * test first puts into a player's hand the items it needs.
 */
package br.com.torsania.truperpg.shop;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.torsania.truperpg.SiteTestServer;
import br.com.torsania.truperpg.TrupeRpg;
import br.com.torsania.truperpg.blocks.BlockTestUtil;
import br.com.torsania.truperpg.network.TrupePayloads;

import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.file.Path;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * /trupe shop, buying from the store and the marketplace, selling to the economy and /trupe addloja, against the
 * site stand-in (seed: Alex 250 coins, Steve a site admin, Notch 0 coins, Bob unlinked).
 */
class ShopJobsTest {
    @TempDir
    static Path dir;
    static SiteTestServer s;

    @BeforeAll
    static void start() throws IOException {
        s = SiteTestServer.start(dir);
        s.console.run("join Alex", "join Steve", "join Notch", "join Bob", "op Steve", "tick 2");
    }

    @AfterAll
    static void stop() {
        s.close();
    }

    private static int count(String name, Item item) {
        // Counts on the server thread, where player inventories are read.
        return s.onServer(() -> BlockTestUtil.count(s.player(name), item));
    }

    /**
     * Counts the player's printed lines, runs the command as that player, and returns the first
     * later line that starts with prefix, waiting up to the limit of 100.
     */
    private static String command(String name, String command, String prefix) {
        int skip = s.console.printed(name).size();
        s.console.run(name + ": " + command);
        return s.await(name, skip, 100, line -> line.startsWith(prefix));
    }

    /**
     * Result lines start with this prefix; the refusal tests compare the whole line, including the
     * empty catalogJson.
     */
    private static final String RESULT = "payload truperpg:shop_action_result {";
    /**
     * The prefix includes message=, so a full toast line is this prefix, then the text and a
     * closing brace.
     */
    private static final String TOAST = "payload truperpg:notify_toast {message=";

    @Test
    void shopCommandOpensTheCatalogWithStoreAndMarketplace() {
        String open = command("Alex", "/trupe shop", "payload truperpg:open_shop");
        // One payload holds the site username, the store's kit and the marketplace's sword.
        assertTrue(open.contains("\"site_username\":\"alexsite\"") && open.contains("\"title\":\"Kit Minerador\"")
                && open.contains("\"title\":\"Espada encantada\""), open);
    }

    @Test
    void buyingAStoreProductPutsItInTheMailbox() {
        // The answer names 2 units of bread, and the site gets a delivery row for user 2 with 32
        // bread.
        String result = s.request("Alex", new TrupePayloads.ShopBuyPayload(2, 2), RESULT);
        assertTrue(result.startsWith(RESULT + "ok=true, message=Compra concluida! 2x Pao na sua mochila., catalogJson={"), result);
        assertTrue(s.rows("deliveries").stream().anyMatch(d -> d.get("user_id").getAsInt() == 2
                && d.get("minecraft_item").getAsString().equals("minecraft:bread") && d.get("amount").getAsInt() == 32));
    }

    @Test
    void buyingAMarketplaceListingPaysTheSeller() {
        String result = s.request("Alex", new TrupePayloads.MarketplaceBuyPayload(1), RESULT);
        assertTrue(result.startsWith(RESULT + "ok=true, message=Compra concluida! Espada encantada na sua mochila."), result);
        // The first listing row is taken as the one bought; it must now be sold, with buyer 2, the
        // same site user as in the store purchase.
        JsonObject listing = s.rows("marketplace_listings").get(0);
        assertEquals("sold", listing.get("status").getAsString());
        assertEquals(2, listing.get("buyer_id").getAsInt());
    }

    @Test
    void buyingWithTooFewCoinsIsRefusedWithoutACatalog() {
        String result = s.request("Notch", new TrupePayloads.ShopBuyPayload(2, 1), RESULT);
        // A buyer with no coins is refused and gets no catalog back.
        assertEquals(RESULT + "ok=false, message=Moedas insuficientes., catalogJson=}", result);
    }

    @Test
    void sellingHeldItemsToTheEconomyPaysAndTakesThem() {
        // The sale waits, up to 200, until the economy service knows a diamond price.
        s.until(200, () -> TrupeRpg.getEconomyService().priceForItem("minecraft:diamond") != null, "economy prices");
        s.hold("Steve", Items.DIAMOND, 5);
        String result = s.request("Steve", new TrupePayloads.EconomySellPayload("minecraft:diamond", 3), RESULT);
        // Three of five held diamonds sell for 30 coins, 10 each, and two stay in the inventory.
        assertTrue(result.startsWith(RESULT + "ok=true, message=Vendido: 3 item(ns) por 30 moedas."), result);
        assertEquals(2, count("Steve", Items.DIAMOND));
    }

    @Test
    void economySellRefusalsKeepTheItems() {
        s.until(200, () -> TrupeRpg.getEconomyService().priceForItem("minecraft:diamond") != null, "economy prices");
        s.hold("Notch", Items.DIAMOND, 2);
        // An item with no economy price and a count above what is held are both refused, and the
        // two diamonds stay in place.
        assertEquals(RESULT + "ok=false, message=Item nao esta registrado na economia., catalogJson=}",
                s.request("Notch", new TrupePayloads.EconomySellPayload("minecraft:stick", 1), RESULT));
        assertEquals(RESULT + "ok=false, message=Voce nao possui essa quantidade no inventario., catalogJson=}",
                s.request("Notch", new TrupePayloads.EconomySellPayload("minecraft:diamond", 3), RESULT));
        assertEquals(2, count("Notch", Items.DIAMOND));
        // The site refuses an unlinked seller after the items were taken: they come back.
        s.hold("Bob", Items.DIAMOND, 2);
        assertEquals(RESULT + "ok=false, message=Conta nao vinculada., catalogJson=}",
                s.request("Bob", new TrupePayloads.EconomySellPayload("minecraft:diamond", 2), RESULT));
        assertEquals(2, count("Bob", Items.DIAMOND));
    }

    @Test
    void addlojaAddsTheHeldItemAndAsksForItsIcon() {
        s.hold("Steve", Items.EMERALD, 4);
        // The held stack of 4 emeralds becomes the product, with 10 stored as stock, kit as type
        // and kits as category; the server then asks the client for the product's icon.
        String capture = command("Steve", "/trupe addloja add 9.9 10 kit kits", "payload truperpg:capture_store_product_icon");
        JsonObject product = s.rows("store_products").stream().filter(p -> p.get("minecraft_item").getAsString().equals("minecraft:emerald"))
                .findFirst().orElseThrow();
        // The capture request repeats the new row's id, the item and the held amount, with a
        // refresh request of 0.
        assertEquals("payload truperpg:capture_store_product_icon {productId=" + product.get("id").getAsInt()
                + ", itemId=minecraft:emerald, amount=4, refreshRequestId=0}", capture);
        assertEquals("kit", product.get("type").getAsString());
        assertEquals("kits", product.get("category").getAsString());
        assertEquals(10, product.get("stock").getAsInt());
        // The client answers with the rendered icon, which reaches the site.
        s.console.sendFromClient("Steve", new TrupePayloads.StoreProductIconUploadPayload(product.get("id").getAsInt(),
                "minecraft:emerald", "iVBORw0KGgoAAAANSUhEUgAAAAkAAAAQCAYAAADESFVDAAAAD0lEQVR4XmNgGAWjgHoAAAJQAAEFZOv3AAAAAElFTkSuQmCC", 0));
        // The row is polled, up to 100, until the uploaded icon shows up as an image.
        s.until(100, () -> s.rows("store_products").stream().anyMatch(p -> p.get("id").equals(product.get("id")) && p.has("image")),
                "the icon upload");
    }

    @Test
    void addlojaTypeIsMatchedWithoutCaseAndNoneMeansNoCategory() {
        s.hold("Steve", Items.GOLDEN_APPLE, 1);
        // RANK is stored in lower case, none leaves the category null, and a stock of -1 is stored
        // as given.
        command("Steve", "/trupe addloja add 49.90 -1 RANK none", "payload truperpg:capture_store_product_icon");
        JsonObject product = s.rows("store_products").stream().filter(p -> p.get("minecraft_item").getAsString().equals("minecraft:golden_apple"))
                .findFirst().orElseThrow();
        assertEquals("rank", product.get("type").getAsString());
        assertTrue(product.get("category").isJsonNull(), product::toString);
        assertEquals(-1, product.get("stock").getAsInt());
    }

    @Test
    void addlojaRefusals() {
        // Each refusal is awaited as a toast after the command (other toasts, e.g. the join notices, may come too).
        s.hold("Alex", Items.BREAD, 1);
        // A non-operator is refused with the operator message.
        command("Alex", "/trupe addloja add 5 1 kit", TOAST + "Sem permissao. Voce precisa ser OP para gerenciar a economia.}");
        s.hold("Steve", Items.BREAD, 1);
        // vip is not a valid type, and the toast lists the four accepted ones.
        command("Steve", "/trupe addloja add 5 1 vip", TOAST + "Tipo invalido. Use: rank, kit, cosmetic ou other.}");
        // Holding air leaves the main hand empty, which is refused.
        s.hold("Steve", Items.AIR, 1);
        command("Steve", "/trupe addloja add 5 1 kit", TOAST + "Segure o item na mao principal.}");
        // An op whose site account is no admin: the site refuses.
        s.console.run("op Notch");
        s.hold("Notch", Items.BREAD, 1);
        int skip = s.console.printed("Notch").size();
        s.console.run("Notch: /trupe addloja add 5 1 kit");
        s.await("Notch", skip, 100, line -> line.equals(TOAST + "Apenas administradores do site podem fazer isso.}"));
    }
}
