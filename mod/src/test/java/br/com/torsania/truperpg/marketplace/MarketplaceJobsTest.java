/*
 * Drives /trupe addmarket and the marketplace post payload as Alex, on one SiteTestServer shared
 * by all tests. Answers are read from Alex's printed lines, the hand is read on the server thread,
 * and listings are read from the site state. Each test runs in the same order: put diamonds in the
 * hand, run the command, then send the post payload. The refusal test shows the post is checked
 * against what was held when the command ran. Listings from earlier tests stay, so each test
 * compares against a count taken before it acts.
 */
package br.com.torsania.truperpg.marketplace;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.torsania.truperpg.SiteTestServer;
import br.com.torsania.truperpg.network.TrupePayloads;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;

import net.minecraft.world.item.Items;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** /trupe addmarket with a held item and posting the listing, against the site stand-in (Alex linked as alexsite). */
class MarketplaceJobsTest {
    @TempDir
    static Path dir;
    static SiteTestServer s;

    @BeforeAll
    static void start() throws IOException {
        s = SiteTestServer.start(dir);
        // Alex joins once for the whole class, and the server then advances two ticks.
        s.console.run("join Alex", "tick 2");
    }

    @AfterAll
    static void stop() {
        s.close();
    }

    private static void hold(int count) {
        // Sets Alex's held diamonds to count; the empty-hand test passes 0 to clear the hand.
        s.hold("Alex", Items.DIAMOND, count);
    }

    private static int listings() {
        // Counts every listing in the site state, whatever its status.
        return s.site.state().getAsJsonArray("marketplace_listings").size();
    }

    @Test
    void addMarketPostsTheListingAndTakesTheItem() {
        hold(5);
        int before = listings();
        // Lines printed before this point are skipped by the awaits that follow.
        int seen = s.console.printed("Alex").size();
        s.console.run("Alex: /trupe addmarket");
        // The open payload reports the held item's id and count, checked next.
        String open = s.await("Alex", seen, 20, l -> l.startsWith("payload truperpg:open_add_market"));
        assertTrue(open.contains("\"item_id\":\"minecraft:diamond\"") && open.contains("\"item_count\":5"), open);
        // The price is sent with a decimal comma. The listing must store it as 12.5.
        s.console.sendFromClient("Alex", new TrupePayloads.MarketplacePostPayload("Diamantes", "Cinco diamantes", "12,50", "coins", ""));
        String result = s.await("Alex", seen, 100, l -> l.startsWith("payload truperpg:marketplace_action_result"));
        assertTrue(result.contains("ok=true"), result);
        // The diamonds leave the hand once the listing is posted.
        assertTrue(s.onServer(() -> s.player("Alex").getMainHandItem().isEmpty()));
        JsonArray all = s.site.state().getAsJsonArray("marketplace_listings");
        assertEquals(before + 1, all.size());
        // The new listing is taken to be the last entry in the array.
        JsonObject listing = all.get(all.size() - 1).getAsJsonObject();
        assertEquals("Diamantes", listing.get("title").getAsString());
        assertEquals(12.5, listing.get("price").getAsDouble());
        assertEquals(5, listing.get("quantity").getAsInt());
    }

    @Test
    void spotlightShowsEachActiveListingOnceARound() {
        hold(1);
        s.console.run("Alex: /trupe addmarket");
        // This count is taken after the command but before the post, so the open payload is
        // already behind it and only the result and toasts follow.
        int seen = s.console.printed("Alex").size();
        s.console.sendFromClient("Alex", new TrupePayloads.MarketplacePostPayload("Diamante", "Um", "1", "coins", ""));
        s.await("Alex", seen, 100, l -> l.startsWith("payload truperpg:marketplace_action_result"));
        // A new listing restarts the rotation: from the next toast on, each round shows every active listing once.
        int active = (int) s.rows("marketplace_listings").stream().filter(l -> l.get("status").getAsString().equals("active")).count();
        // Runs four rounds of one toast per active listing. For example, 3 active listings make 12
        // spotlight runs, checked as four windows of 3.
        for (int n = 0; n < 4 * active; n++) {
            // The toast reaches Alex after the command's answer (it is sent on the server thread later).
            int before = s.console.printed("Alex").size();
            // The command has no player prefix, so it runs from the console and not as Alex.
            s.console.run("/trupe spotlight");
            s.await("Alex", before, 100, l -> l.startsWith("payload truperpg:marketplace_spotlight_toast"));
        }
        // Keeps each toast line only up to its first comma, and that part is used to tell which
        // listing was shown.
        List<String> shown = s.since("Alex", seen).stream().filter(l -> l.startsWith("payload truperpg:marketplace_spotlight_toast"))
                .map(l -> l.substring(0, l.indexOf(','))).toList();
        for (int round = 0; round < 4; round++) {
            // A window of size active holding active distinct entries means no listing repeats
            // within a round.
            assertEquals(active, Set.copyOf(shown.subList(round * active, round * active + active)).size(), shown::toString);
        }
    }

    @Test
    void postAfterTheHandChangedIsRefusedAndKeepsTheItem() {
        hold(4);
        s.console.run("Alex: /trupe addmarket");
        // The hand goes from 4 to 2 diamonds between the command and the post.
        hold(2);
        int before = listings();
        int seen = s.console.printed("Alex").size();
        s.console.sendFromClient("Alex", new TrupePayloads.MarketplacePostPayload("Diamantes", "Dois", "5", "coins", ""));
        String result = s.await("Alex", seen, 20, l -> l.startsWith("payload truperpg:marketplace_action_result"));
        assertTrue(result.contains("ok=false") && result.contains("mesmo item"), result);
        // The 2 diamonds still held show that the refused post took nothing.
        assertEquals(2, s.onServer(() -> s.player("Alex").getMainHandItem().getCount()));
        assertEquals(before, listings());
    }

    @Test
    void emptyHandIsTold() {
        hold(0);
        // The failure message prints everything Alex received, to make the missing reply easy to
        // find.
        assertTrue(s.run("Alex", "Alex: /trupe addmarket").stream()
                .anyMatch(l -> l.contains("Segure o item")), s.console.printed("Alex").toString());
    }

    @Test
    void aPriceThatIsNotAboveZeroIsRefusedAndKeepsTheItem() {
        hold(3);
        s.console.run("Alex: /trupe addmarket");
        int before = listings();
        int seen = s.console.printed("Alex").size();
        // "0,00" reads as zero and "abc" does not parse, so each post gets a different refusal.
        s.console.sendFromClient("Alex", new TrupePayloads.MarketplacePostPayload("Diamantes", "Tres", "0,00", "coins", ""));
        s.console.sendFromClient("Alex", new TrupePayloads.MarketplacePostPayload("Diamantes", "Tres", "abc", "coins", ""));
        // There is no await here, so two ticks give the server time to answer both posts before
        // the lines are read.
        s.console.run("tick 2");
        var lines = s.since("Alex", seen);
        assertTrue(lines.contains("payload truperpg:marketplace_action_result {ok=false, message=Preco deve ser maior que zero.}"), lines.toString());
        assertTrue(lines.contains("payload truperpg:marketplace_action_result {ok=false, message=Preco invalido.}"), lines.toString());
        // All 3 diamonds are kept after both refusals.
        assertEquals(3, s.onServer(() -> s.player("Alex").getMainHandItem().getCount()));
        assertEquals(before, listings());
    }
}
