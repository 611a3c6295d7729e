/*
 * Starts one server and shares it across three checks. The first reads the loaded creative tab
 * contents and checks them. The second has one player kill another and looks for the star_death
 * item on the ground where the victim died. The third equips three armor pieces and reads the
 * summed armor attributes. All three tests run in the same world, so each one joins players with
 * names no other test uses.
 */
package br.com.torsania.truperpg.content;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.torsania.truperpg.SiteTestServer;
import java.io.IOException;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.stream.StreamSupport;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.dedicated.ServerConsole;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The content jobs run from the start: the materials and creative tabs, the star_death dropped
 * where a player dies, and the trupesuit and nocturne armor.
 */
class ContentJobsTest {
    @TempDir
    static Path serverDir;
    static SiteTestServer server;
    static ServerConsole console;

    @BeforeAll
    static void start() throws IOException {
        server = SiteTestServer.startWithoutMobPurge(serverDir, false);
        console = server.console;
    }

    @AfterAll
    static void stop() {
        server.close();
    }

    /**
     * Turns stacks into their id strings in the same order, so tab contents can be compared as
     * plain lists.
     */
    static List<String> ids(List<ItemStack> stacks) {
        return stacks.stream().map(SiteTestServer::id).toList();
    }

    @Test
    void materialsAndEveryCreativeTabAreFilled() {
        // The loader's built tab contents, keyed by tab; a tab with no entry returns null here.
        Map<ResourceKey<CreativeModeTab>, List<ItemStack>> tabs = console.getLoader().creativeTabContents();
        List<String> main = ids(tabs.get(TrupeCreativeTabBootstrap.TRUPE_TAB));
        assertTrue(main.containsAll(List.of("truperpg:star_trupe", "truperpg:star_death", "truperpg:blank_rune",
                "truperpg:aethernil_energy_core", "truperpg:trupe_katana", "truperpg:trupesuit_helmet")), main::toString);
        assertTrue(ids(tabs.get(CreativeModeTabs.INGREDIENTS)).contains("truperpg:nidavellir_fragment"));
        // assertEquals on the whole list, so the eggs tab must hold exactly these six eggs in this
        // order.
        assertEquals(List.of("truperpg:gray_demon_spawn_egg", "truperpg:red_demon_spawn_egg", "truperpg:morvath_spawn_egg",
                "truperpg:vorthanox_spawn_egg", "truperpg:nytherion_spawn_egg", "truperpg:leathern_spawn_egg"),
                ids(tabs.get(TrupeCreativeTabBootstrap.TRUPE_EGGS_TAB)));
        // All six mod tabs must have a non-empty icon and at least one item; this reaches the
        // warps, bank, blocks and runas tabs, which are not checked above.
        for (ResourceKey<CreativeModeTab> key : List.of(TrupeCreativeTabBootstrap.TRUPE_TAB, TrupeCreativeTabBootstrap.TRUPE_EGGS_TAB,
                TrupeCreativeTabBootstrap.TRUPE_WARPS_TAB, TrupeCreativeTabBootstrap.TRUPE_BANK_TAB,
                TrupeCreativeTabBootstrap.TRUPE_BLOCKS_TAB, TrupeCreativeTabBootstrap.TRUPE_RUNAS_TAB)) {
            // The tab object comes from the server registry by its key, and orElseThrow fails the
            // test if the registry lookup is empty.
            CreativeModeTab tab = console.getServer().registryAccess().lookup(Registries.CREATIVE_MODE_TAB).orElseThrow()
                    .getValue(key.identifier());
            assertFalse(tab.getIconItem().isEmpty(), () -> key + " icon");
            assertFalse(tabs.get(key).isEmpty(), key::toString);
        }
    }

    @Test
    void aPlayerKilledDropsAStarDeath() {
        console.run("join Dora", "join Kai", "give Kai truperpg:trupe_katana", "tick 3");
        // Moving Dora to a known point gives the drop check at the end a fixed place to measure
        // from.
        server.onServer(() -> server.player("Dora").setPos(40.5, 70, 40.5));
        // The test relies on a single katana hit and one tick being enough to kill Dora and drop
        // the item.
        console.run("hit Kai Dora", "tick 1");
        // Scans every entity in the overworld and keeps only dropped item entities whose stack id
        // is star_death.
        List<ItemEntity> stars = StreamSupport.stream(console.getServer().overworld().getAllEntities().spliterator(), false)
                .filter(e -> e instanceof ItemEntity item && SiteTestServer.id(item.getItem()).equals("truperpg:star_death"))
                .map(ItemEntity.class::cast).toList();
        assertEquals(1, stars.size());
        // A squared distance under 1.0 means the drop lies within 1 block of the point where Dora
        // stood.
        assertTrue(stars.get(0).distanceToSqr(40.5, 70.0, 40.5) < 1.0, "dropped where Dora died");
    }

    @Test
    void theSuitsGiveTheirArmor() {
        // Each give is followed by a use, so the piece is used while held before the next one is
        // given.
        console.run("join Tess", "give Tess truperpg:trupesuit_helmet", "use Tess", "give Tess truperpg:trupesuit_bodyarmor", "use Tess",
                "give Tess truperpg:nocturne_boots", "use Tess", "tick 3");
        ServerPlayer tess = server.player("Tess");
        // The expected 12 toughness and 30 armor are the totals over the helmet, body armor and
        // nocturne boots together.
        assertEquals(12.0, tess.getAttributeValue(Attributes.ARMOR_TOUGHNESS));
        assertEquals(30.0, tess.getAttributeValue(Attributes.ARMOR));
    }
}
