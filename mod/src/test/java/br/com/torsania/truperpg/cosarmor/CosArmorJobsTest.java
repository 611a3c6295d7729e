package br.com.torsania.truperpg.cosarmor;

import static br.com.torsania.truperpg.SiteTestServer.has;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.torsania.truperpg.SiteTestServer;
import java.nio.file.Path;
import java.util.List;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import trupesite.TrupeSite;

/**
 * The cosmetic armor menu of the local client (Dev), its hide and skin toggles and the save and load across a
 * restart. The menu's panel is centred on the 427x240 scaled window: the toggle of the top primary row (slot 3) is at
 * (130, 53), the cosmetic toggle of the head column (slot 3) at (224, 100); menu slot 31 is hotbar slot 0 and menu
 * slot 42 the cosmetic chest.
 */
class CosArmorJobsTest {
    static List<String> openAndDress(SiteTestServer t) {
        t.console.run("give Dev minecraft:diamond_chestplate 1", "key key.truperpg.cosarmor", "tick 2");
        return t.run("Dev", "slot Dev 31", "slot Dev 42", "tick 2");
    }

    @Test
    void theMenuOpensOnItsKeyAndTakesACosmeticChestplate(@TempDir Path dir) throws Exception {
        try (SiteTestServer t = SiteTestServer.start(dir, TrupeSite.seedFromClasspath(), true)) {
            List<String> dev = openAndDress(t);
            assertTrue(has(t.console.printed("Dev"), "menu truperpg:cos_armor \"Armadura Cosmetica\""));
            assertTrue(has(t.run("client", "screen"), "screen br.com.torsania.truperpg.cosarmor.client.CosArmorScreen"));
            assertTrue(has(dev, "cos_armor_slot_sync {owner=" + t.player("Dev").getUUID() + ", slot=2, stack=1 minecraft:diamond_chestplate}"),
                    dev::toString);
        }
    }

    @Test
    void theHideAndSkinTogglesAreSentToEveryone(@TempDir Path dir) throws Exception {
        try (SiteTestServer t = SiteTestServer.start(dir, TrupeSite.seedFromClasspath(), true)) {
            t.console.run("join Bob", "key key.truperpg.cosarmor", "tick 2");
            String owner = "owner=" + t.player("Dev").getUUID() + ", slot=3, ";
            List<String> bob = t.run("Bob", "click 130 53", "tick 2");
            assertTrue(has(bob, "cos_armor_visibility_sync {" + owner + "hidePrimary=true, cosmeticSkin=false}"), bob::toString);
            bob = t.run("Bob", "click 224 100", "tick 2");
            assertTrue(has(bob, "cos_armor_visibility_sync {" + owner + "hidePrimary=true, cosmeticSkin=true}"), bob::toString);
        }
    }

    @Test
    void theCosmeticsAndTogglesAreSavedAndLoadedAcrossARestart(@TempDir Path dir) throws Exception {
        String owner;
        try (SiteTestServer t = SiteTestServer.start(dir, TrupeSite.seedFromClasspath(), true)) {
            owner = "owner=" + t.player("Dev").getUUID() + ", slot=";
            openAndDress(t);
            t.console.run("click 130 53", "tick 2");
        }
        try (SiteTestServer t = SiteTestServer.start(dir, TrupeSite.seedFromClasspath(), true)) {
            t.console.run("tick 2");
            List<String> dev = t.console.printed("Dev");
            assertTrue(has(dev, "cos_armor_slot_sync {" + owner + "2, stack=1 minecraft:diamond_chestplate}"), dev::toString);
            assertTrue(has(dev, "cos_armor_visibility_sync {" + owner + "3, hidePrimary=true, cosmeticSkin=false}"), dev::toString);
        }
    }
}
