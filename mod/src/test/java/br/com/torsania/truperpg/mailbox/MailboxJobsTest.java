/*
 * Runs one SiteTestServer with a 5-second poll interval. Before any test it adds two deliveries
 * for Steve, joins Alex, Steve and Bob, and waits until the server has cached each one's mailbox.
 * The tests send claim payloads as a player and match the answer line. They read inventories on
 * the server thread and delivery rows from the site state. All tests share that state, so a
 * delivery claimed in one test is gone for the others. Bob's claim of grant-1 is refused because
 * his account is unlinked, whatever the delivery's status.
 */
package br.com.torsania.truperpg.mailbox;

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
 * The mailbox against the site stand-in: the join notice, /trupe mochila and claiming a delivery (seed: Alex has 8
 * cookies waiting, grant-1; Steve gets two more here, one of an item the game doesn't know; Bob is unlinked).
 */
class MailboxJobsTest {
    @TempDir
    static Path dir;
    static SiteTestServer s;
    static String ghost;

    @BeforeAll
    static void start() throws IOException {
        // The extra config sets the periodic mailbox sync to 5 seconds, and the purchase test
        // waits on that sync.
        s = SiteTestServer.start(dir, "pollIntervalSeconds = 5");
        s.site.addDelivery("Steve", "minecraft:bread", 5, "Pao");
        // The id is kept so the refusal test can claim this delivery, whose item id the game does
        // not know.
        ghost = s.site.addDelivery("Steve", "minecraft:no_such_item", 1, "Fantasma");
        s.console.run("join Alex", "join Steve", "join Bob");
        // Claims are served from the mailbox fetched at join.
        s.until(200, () -> TrupeRpg.getMailboxCacheService().isLoaded(s.player("Alex").getUUID())
                && TrupeRpg.getMailboxCacheService().isLoaded(s.player("Steve").getUUID())
                && TrupeRpg.getMailboxCacheService().isLoaded(s.player("Bob").getUUID()), "the mailboxes fetched at join");
    }

    @AfterAll
    static void stop() {
        s.close();
    }

    /**
     * Claim answers are found by this prefix. The assertions append the expected fields to it.
     */
    private static final String RESULT = "payload truperpg:mailbox_action_result {";

    private static String claim(String name, String deliveryId) {
        // Sends the claim payload from that player's client and returns the answer line that
        // starts with RESULT.
        return s.request(name, new TrupePayloads.MailboxClaimPayload(deliveryId), RESULT);
    }

    private static JsonObject delivery(String id) {
        // Scans the site's deliveries for the id. orElseThrow fails the test when the row is
        // missing.
        return s.rows("deliveries").stream()
                .filter(d -> d.get("id").getAsString().equals(id)).findFirst().orElseThrow();
    }

    private static int count(String name, Item item) {
        // Counts on the server thread through onServer, so the inventory is read on the thread
        // that changes it.
        return s.onServer(() -> BlockTestUtil.count(s.player(name), item));
    }

    @Test
    void joinNoticeCountsTheItemsWaiting() {
        // Waits from index 0 because the notice is sent at join, before any test runs. The notice
        // counts deliveries, not items: Alex's single delivery of 8 cookies reads "1 item", and
        // Steve's bread and unknown item read "2 itens".
        s.await("Alex", 0, 60, line -> line.equals("payload truperpg:notify_toast {message=Voce tem 1 item na mochila. Use /trupe mochila}"));
        s.await("Steve", 0, 60, line -> line.equals("payload truperpg:notify_toast {message=Voce tem 2 itens na mochila. Use /trupe mochila}"));
    }

    @Test
    void mochilaOpensTheMailbox() {
        // Lines already printed are skipped, so only the new open_mailbox payload can match.
        int skip = s.console.printed("Steve").size();
        s.console.run("Steve: /trupe mochila");
        String open = s.await("Steve", skip, 60, line -> line.startsWith("payload truperpg:open_mailbox"));
        // The delivery with the unknown item is still listed, next to the bread.
        assertTrue(open.contains("\"label\":\"Pao\"") && open.contains("\"label\":\"Fantasma\""), open);
    }

    @Test
    void claimingADeliveryPutsItInTheInventory() {
        String result = claim("Alex", "grant-1");
        assertTrue(result.startsWith(RESULT + "ok=true, message=Item resgatado!, mailboxJson="), result);
        // The mailbox JSON sent back with the answer no longer lists the claimed delivery.
        assertTrue(!result.contains("grant-1"), result);
        // The whole delivery of 8 cookies arrives as one claim.
        assertEquals(8, count("Alex", Items.COOKIE));
        assertEquals("delivered", delivery("grant-1").get("status").getAsString());
    }

    @Test
    void claimRefusals() {
        assertTrue(claim("Alex", "store-99").startsWith(RESULT + "ok=false, message=Item nao encontrado na mochila."));
        assertTrue(claim("Bob", "grant-1").startsWith(
                RESULT + "ok=false, message=Conta nao vinculada. Vincule no site oficial do servidor."));
        // An item the game doesn't know: confirmed on the site, then given back to the mailbox there.
        assertTrue(claim("Steve", ghost).startsWith(RESULT + "ok=false, message=Item nao encontrado: minecraft:no_such_item"));
        // The site rows change after the answer is sent, so this retries until the delivery is
        // pending again and has an error recorded.
        s.until(100, () -> delivery(ghost).get("status").getAsString().equals("pending")
                && delivery(ghost).has("error"), "the delivery reopened");
        // Steve never claims his bread here, so 0 bread shows that the failed claim handed him
        // nothing.
        assertEquals(0, count("Steve", Items.BREAD));
    }

    @Test
    void aDeliveryLargerThanTheFreeSlotsIsNotHandedOverInPart() {
        String stones = s.site.addDelivery("Notch", "minecraft:cobblestone", 300, "Pedras");
        // 33 of the 36 inventory slots taken: 192 cobblestone fit, the empty armor and offhand slots take none.
        s.console.run("join Notch", "give Notch minecraft:stone 2112");
        s.until(200, () -> TrupeRpg.getMailboxCacheService().isLoaded(s.player("Notch").getUUID()), "Notch's mailbox fetched at join");
        // 2112 stone fills 33 slots of 64, which leaves 3 free slots holding 3 × 64 = 192. The
        // delivery of 300 does not fit, so the claim is refused as a whole.
        assertTrue(claim("Notch", stones).startsWith(RESULT + "ok=false, message=Inventario cheio. Libere espaco e tente novamente."));
        // The count is 0 rather than 192: no partial stack is handed over.
        assertEquals(0, count("Notch", Items.COBBLESTONE));
    }

    @Test
    void aPurchaseBecomesClaimableOnceTheSyncRefreshesTheMailbox() {
        // Alex buys through the shop payload. The answer must start with ok=true before the
        // purchase row is looked up.
        s.request("Alex", new TrupePayloads.ShopBuyPayload(1, 1), "payload truperpg:shop_action_result {ok=true");
        // Takes the first purchase row with user_id 2 and reads the delivery id that the purchase
        // created.
        String id = s.rows("purchases").stream()
                .filter(p -> p.get("user_id").getAsInt() == 2).findFirst().orElseThrow().get("delivery_id").getAsString();
        // The periodic sync (every 5 s here) fetches the mailbox again.
        s.until(200, () -> String.valueOf(TrupeRpg.getMailboxCacheService().getCachedMailboxJson(s.player("Alex").getUUID()))
                .contains("\"" + id + "\""), "the mailbox refreshed with " + id);
        // The wait above uses String.valueOf so that a mailbox not yet cached (null) becomes the
        // text "null" and fails the check instead of throwing. The claim is made only once the
        // refreshed mailbox lists the id.
        assertTrue(claim("Alex", id).startsWith(RESULT + "ok=true, message=Item resgatado!"));
        // Exactly one pickaxe arrives from the purchase.
        assertEquals(1, count("Alex", Items.DIAMOND_PICKAXE));
    }
}
