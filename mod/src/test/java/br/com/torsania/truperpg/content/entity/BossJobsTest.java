/*
 * Spawns each boss from its spawn egg on one shared server and checks the bosses' base attributes
 * and behaviour. find scans the overworld for the newest match of an entity type, and each test
 * uses the egg on a block at y 63 at its own x and z. One test checks that a hit boss targets and
 * damages its attacker. Another brings a demon to half health to check its intermission state.
 * Eggs are given one at a time and used at once, so the main hand holds the egg being used.
 */
package br.com.torsania.truperpg.content.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.torsania.truperpg.SiteTestServer;
import br.com.torsania.truperpg.content.entity.bossdemon.AbstractGeckoBossDemon;

import java.io.IOException;
import java.nio.file.Path;
import java.util.stream.StreamSupport;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Each boss spawned from its egg, with its attributes, and its goals turning it on whoever hits it. */
class BossJobsTest {
    @TempDir
    static Path serverDir;
    static SiteTestServer server;

    @BeforeAll
    static void start() throws IOException {
        server = SiteTestServer.startWithoutMobPurge(serverDir, false);
    }

    @AfterAll
    static void stop() {
        server.close();
    }

    /** The last spawned entity of the type. */
    static Mob find(String typeId) {
        // Returns the last entity of the type in the iteration order of getAllEntities, or null
        // when none match. The cast assumes a boss type is a Mob.
        return (Mob) StreamSupport.stream(server.console.getServer().overworld().getAllEntities().spliterator(), false)
                .filter(e -> BuiltInRegistries.ENTITY_TYPE.getKey(e.getType()).equals(Identifier.parse(typeId)))
                .reduce((first, last) -> last).orElse(null);
    }

    @Test
    void eachEggSpawnsItsBossWithItsAttributes() {
        server.console.run("join Alex");
        // id and the base values of max health, speed, attack damage, armor, follow range (the mob level
        // system may add modifiers on top)
        Object[][] bosses = {
                {"gray_demon", 200.0, 0.28, 30.0, 30.0, 35.0},
                {"red_demon", 300.0, 0.26, 30.0, 30.0, 40.0},
                {"morvath", 1500.0, 0.22, 40.0, 30.0, 48.0},
                {"vorthanox", 2000.0, 0.26, 100.0, 30.0, 50.0},
                {"nytherion", 5000.0, 0.24, 200.0, 40.0, 55.0},
                {"leathern", 600.0, 0.32, 20.0, 20.0, 35.0},
        };
        // x moves by 30 per boss, so each boss spawns away from the ones before it.
        int x = 300;
        for (Object[] boss : bosses) {
            // The egg is used on the block at y 63, and the boss appears on top of it, hence the
            // check for y 64.
            server.console.run("give Alex truperpg:" + boss[0] + "_spawn_egg", "use Alex " + x + " 63 300");
            Mob mob = find("truperpg:" + boss[0]);
            assertNotNull(mob, boss[0] + " was not spawned");
            assertEquals(64, mob.blockPosition().getY());
            // Base values are compared, not getValue, so modifiers added on top leave the check
            // unchanged.
            assertEquals(boss[1], mob.getAttribute(Attributes.MAX_HEALTH).getBaseValue(), boss[0] + " health");
            assertEquals(boss[2], mob.getAttribute(Attributes.MOVEMENT_SPEED).getBaseValue(), boss[0] + " speed");
            assertEquals(boss[3], mob.getAttribute(Attributes.ATTACK_DAMAGE).getBaseValue(), boss[0] + " damage");
            assertEquals(boss[4], mob.getAttribute(Attributes.ARMOR).getBaseValue(), boss[0] + " armor");
            assertEquals(boss[5], mob.getAttribute(Attributes.FOLLOW_RANGE).getBaseValue(), boss[0] + " follow range");
            x += 30;
        }
        // Each loop gives one egg and uses it, so after the last boss the hand is empty only if
        // every egg was consumed.
        assertTrue(server.player("Alex").getMainHandItem().isEmpty(), "each egg is used up");
    }

    @Test
    void aHitBossTurnsOnItsAttacker() {
        server.console.run("join Bea", "give Bea truperpg:vorthanox_spawn_egg", "use Bea 500 63 500");
        Mob boss = find("truperpg:vorthanox");
        assertNotNull(boss);
        // Bea is moved beside the boss's spawn point so the boss can reach her.
        server.onServer(() -> server.player("Bea").setPos(501.5, 64, 500.5));
        // Forty ticks give the boss time to take Bea as its target and strike back.
        server.console.run("hit Bea " + boss.getId(), "tick 40");
        ServerPlayer bea = server.player("Bea");
        assertSame(bea, boss.getTarget());
        // 20 is a player's full health, so any loss shows the boss hit her.
        assertTrue(bea.getHealth() < 20.0F, "the boss struck back: " + bea.getHealth());
    }

    @Test
    void aDemonEntersItsIntermissionAtHalfHealth() {
        server.console.run("join Cai", "give Cai truperpg:red_demon_spawn_egg", "use Cai 600 63 600", "give Cai truperpg:trupe_katana");
        AbstractGeckoBossDemon demon = (AbstractGeckoBossDemon) find("truperpg:red_demon");
        // Cai strikes from far off, out of the demon's reach.
        server.onServer(() -> server.player("Cai").setPos(600.5, 64, 700.5));
        server.console.run("tick 2");
        // The loop hits until the demon's health is within 51 of half its max, at most 10 times.
        // For the red demon (max 300, half 150) it stops at 201 or less, so the single hit after
        // it can bring the demon to half or below.
        for (int i = 0; i < 10 && demon.getHealth() - 51.0F > demon.getMaxHealth() / 2; i++) {
            server.console.run("hit Cai " + demon.getId(), "tick 2");
        }
        // Checked before the hit that crosses half, so the intermission must not start early.
        assertFalse(demon.isInIntermission(), "above half health");
        // A knockback reaction to a hit keeps the demon busy for up to 38 ticks before the intermission can start.
        server.console.run("hit Cai " + demon.getId(), "tick 40");
        assertTrue(demon.getHealth() <= demon.getMaxHealth() / 2);
        assertTrue(demon.isInIntermission(), "at half health or less");
    }
}
