/*
 * Sets Dev's health, armour, absorption, poison and creative flag on the server, runs one tick so
 * they reach the client, then reads the sprite lines of the client's screen dump and checks sprite
 * counts and y positions. Every test starts from the player that plainSurvivalPlayer restores, so
 * the tests can run in any order. The last test adds two listeners to the event bus around the
 * food layer and passes values between those listeners and the test through static volatile
 * fields.
 */
package br.com.torsania.truperpg.client.hud;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.torsania.truperpg.SiteTestServer;

import java.io.IOException;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.neoforge.client.event.RenderGuiLayerEvent;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;
import net.neoforged.neoforge.common.NeoForge;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import trupesite.TrupeSite;

/**
 * The vitals HUD (TrupeVitalsHudOverlay in place of the vanilla health and armour layers) as the local client draws
 * it (--client, player Dev). Dev's state is set on the server, as a command would set it, and reaches the client.
 */
class VitalsHudJobsTest {
    @TempDir
    static Path dir;
    static SiteTestServer s;

    @BeforeAll
    static void start() throws IOException {
        s = SiteTestServer.start(dir, TrupeSite.seedFromClasspath(), true);
    }

    @AfterAll
    static void stop() {
        s.close();
    }

    /** A survival player at 20 of 20 HP, no armour, absorption or effect. */
    @BeforeEach
    void plainSurvivalPlayer() {
        // Restores each value that some test changes. Max health is set before health because
        // health is clamped to the maximum: after a test that left the maximum at 60, setting 20
        // still works only once the maximum is 20.
        server(p -> {
            p.getAbilities().instabuild = false;
            p.getAttribute(Attributes.MAX_HEALTH).setBaseValue(20.0);
            p.getAttribute(Attributes.ARMOR).setBaseValue(0.0);
            p.setHealth(20.0F);
            p.setAbsorptionAmount(0.0F);
            p.removeEffect(MobEffects.POISON);
        });
    }

    private static void server(java.util.function.Consumer<ServerPlayer> change) {
        // The change runs against Dev's server player, and the tick that follows lets it reach the
        // client before any sprites are read.
        s.onServer(() -> change.accept(s.player("Dev")));
        s.console.run("tick 1");
    }

    /** The sprites the HUD draws ("minecraft:hud/... x,y"). */
    private static List<String> sprites() {
        // The 8 characters dropped are the "sprite: " prefix, which leaves lines such as
        // "minecraft:hud/heart/full 10,20".
        return s.run("client", "screen").stream().filter(l -> l.startsWith("sprite: ")).map(l -> l.substring(8)).toList();
    }

    private static long count(List<String> sprites, String id) {
        // The trailing space makes the match exact, so a sprite is not counted under a shorter id
        // that its own id starts with.
        return sprites.stream().filter(l -> l.startsWith(id + " ")).count();
    }

    @Test
    void survivalHeartsAreRescaledOntoTwentyPoints() {
        // 30 of 60 HP rescaled onto 20 points gives 30/60 × 20 = 10 points, which is 5 full hearts
        // and no half heart, shown over 10 containers.
        server(p -> {
            p.getAttribute(Attributes.MAX_HEALTH).setBaseValue(60.0);
            p.setHealth(30.0F);
        });
        List<String> shown = sprites();
        assertEquals(10, count(shown, "minecraft:hud/heart/container"), shown.toString());
        assertEquals(5, count(shown, "minecraft:hud/heart/full"), shown.toString());
        assertEquals(0, count(shown, "minecraft:hud/heart/half"), shown.toString());
    }

    @Test
    void armourAboveTwentyShowsAFullRowAboveTheHearts() {
        // 30 armour is more than the 20 points one row can show, so the row is expected to be 10
        // full icons with no half or empty icon.
        server(p -> p.getAttribute(Attributes.ARMOR).setBaseValue(30.0));
        List<String> shown = sprites();
        assertEquals(10, count(shown, "minecraft:hud/armor_full"), shown.toString());
        assertEquals(0, count(shown, "minecraft:hud/armor_half") + count(shown, "minecraft:hud/armor_empty"), shown.toString());
        // The armour row sits one row (10) above the hearts.
        int heartsY = y(shown, "minecraft:hud/heart/container");
        // y returns the first matching sprite, so this compares the first heart container with the
        // first full armour icon.
        assertEquals(heartsY - 10, y(shown, "minecraft:hud/armor_full"), shown.toString());
    }

    @Test
    void creativePlayerGetsNoHeartsNorArmour() {
        server(p -> {
            p.getAbilities().instabuild = true;
            // Armour is given on purpose, so the missing armour icons come from creative mode and
            // not from zero armour.
            p.getAttribute(Attributes.ARMOR).setBaseValue(10.0);
        });
        List<String> shown = sprites();
        assertTrue(shown.stream().noneMatch(l -> l.startsWith("minecraft:hud/heart/") || l.startsWith("minecraft:hud/armor")),
                shown.toString());
    }

    @Test
    void poisonedPlayerGetsPoisonedHeartsWithAHalfForAnOddPoint() {
        server(p -> {
            p.addEffect(new MobEffectInstance(MobEffects.POISON, 200, 0));
            // 15 points is 7 × 2 + 1, so 7 poisoned full hearts and 1 poisoned half heart are
            // expected, and no plain full hearts.
            p.setHealth(15.0F);
        });
        List<String> shown = sprites();
        assertEquals(7, count(shown, "minecraft:hud/heart/poisoned_full"), shown.toString());
        assertEquals(1, count(shown, "minecraft:hud/heart/poisoned_half"), shown.toString());
        assertEquals(0, count(shown, "minecraft:hud/heart/full"), shown.toString());
    }

    @Test
    void absorptionIsDrawnOverTheHeartRowWithoutContainers() {
        // 4 absorption points make 2 absorbing hearts. The container count stays 10 because
        // containers follow max health only.
        server(p -> p.setAbsorptionAmount(4.0F));
        List<String> shown = sprites();
        assertEquals(2, count(shown, "minecraft:hud/heart/absorbing_full"), shown.toString());
        assertEquals(10, count(shown, "minecraft:hud/heart/container"), shown.toString());
        assertEquals(y(shown, "minecraft:hud/heart/container"), y(shown, "minecraft:hud/heart/absorbing_full"), shown.toString());
    }

    /** Set while a test inflates Gui.leftHeight before the food layer; the value the food layer then gets. */
    static volatile boolean inflate;
    static volatile int foodLeftHeight;

    @Test
    void leftColumnIsClampedToTheVitalsRowsBeforeTheFoodLayer() {
        // The listeners are never removed and stay on the bus for the rest of the class, so the
        // inflate flag keeps them idle outside this test.
        s.onServer(() -> {
            // Another layer's listener pushes the left column far up; the food layer must still sit on the vitals.
            NeoForge.EVENT_BUS.addListener(EventPriority.HIGHEST, RenderGuiLayerEvent.Pre.class, event -> {
                if (inflate && VanillaGuiLayers.FOOD_LEVEL.equals(event.getName())) {
                    Minecraft.getInstance().gui.leftHeight = 100;
                }
            });
            // LOWEST runs after the other Pre listeners, including the HIGHEST one above, so it
            // records leftHeight as the food layer will receive it.
            NeoForge.EVENT_BUS.addListener(EventPriority.LOWEST, RenderGuiLayerEvent.Pre.class, event -> {
                if (inflate && VanillaGuiLayers.FOOD_LEVEL.equals(event.getName())) {
                    foodLeftHeight = Minecraft.getInstance().gui.leftHeight;
                }
            });
        });
        inflate = true;
        try {
            // The screen dump is what fires the layer events, and during it the listeners record a
            // value.
            sprites();
            // 39 is the column's starting height and each vitals row adds 10. With no armour only
            // the heart row counts, so the 100 pushed in by the HIGHEST listener must have been
            // replaced.
            assertEquals(39 + 10, foodLeftHeight);
            server(p -> p.getAttribute(Attributes.ARMOR).setBaseValue(5.0));
            sprites();
            // Nonzero armour adds its row, which adds another 10.
            assertEquals(39 + 10 + 10, foodLeftHeight);
        } finally {
            // Reset in finally, so a failed assertion still leaves later renders untouched.
            inflate = false;
        }
    }

    private static int y(List<String> sprites, String id) {
        String line = sprites.stream().filter(l -> l.startsWith(id + " ")).findFirst().orElseThrow(() -> new AssertionError(id + " in " + sprites));
        // Parses everything after the first comma as y, so an entry "id 10,20" gives 20. A missing
        // sprite raises an AssertionError that lists every sprite shown.
        return Integer.parseInt(line.substring(line.indexOf(',') + 1));
    }
}
