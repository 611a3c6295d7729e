/*
 * Checks the store-icon job end to end. A pending icon_refresh row for product 2 is seeded.
 * Operator Dev's client must receive a capture payload naming bread. The test then waits for the
 * site row to leave "sent" and checks three results: the row reads "done", the product's image
 * path is set, and the capture screen is closed.
 */
package br.com.torsania.truperpg.client.screen;

import static org.junit.jupiter.api.Assertions.assertEquals;

import br.com.torsania.truperpg.SiteTestServer;

import com.google.gson.JsonObject;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import trupesite.TrupeSite;

/** The site's pending store-icon request reaches the online operator's client, whose capture screen answers it. */
class ItemIconCaptureJobsTest {
    /**
     * A fresh directory for each run, so the seeded site state starts anew.
     */
    @TempDir
    Path dir;

    @Test
    void theSitesIconRequestOpensTheCaptureScreenWhichAnswersIt() throws Exception {
        JsonObject seed = TrupeSite.seedFromClasspath();
        JsonObject request = new JsonObject();
        request.addProperty("id", 7);
        request.addProperty("product_id", 2);
        request.addProperty("status", "pending");
        seed.getAsJsonArray("icon_refresh").add(request);
        // The extra text line is passed through to the server's config, setting a 5-second poll
        // interval.
        try (SiteTestServer s = SiteTestServer.start(dir, seed, true, "pollIntervalSeconds = 5")) {
            // The class comment names an online operator's client as the receiver, so Dev is made
            // an operator first.
            s.console.run("op Dev");
            s.await("Dev", 0, 300, line -> line.startsWith("payload truperpg:capture_store_product_icon ")
                    && line.contains("minecraft:bread"));
            // The capture screen draws the item, grabs it from the frame and uploads it as the product's image.
            s.until(100, () -> !"sent".equals(status(s)), "the icon request answered");
            assertEquals("done", status(s));
            // Index 1 is the second store_products row, which this test treats as product 2; its
            // image path ends in the product id.
            assertEquals("/uploads/store/2.png", s.rows("store_products").get(1).get("image").getAsString());
            s.console.run("tick 2");
            assertEquals(null, net.minecraft.client.Minecraft.getInstance().screen);
        }
    }

    /**
     * Reads row 0, which is the added request only if the seed's icon_refresh list starts empty.
     */
    private static String status(SiteTestServer s) {
        return s.site.state().getAsJsonArray("icon_refresh").get(0).getAsJsonObject().get("status").getAsString();
    }
}
