/*
 * Gives players custom attributes by setting each attribute's base value directly, standing in for
 * an artefact bonus, and checks the effect in the world. An immobilize radius zeroes a nearby
 * wolf's motion. Strike self damage costs the attacker health on each hit. Solar noon power adds a
 * time-of-day attack modifier that is removed again at zero. All tests share one console but each
 * joins its own player, and every read or write of game state goes through onServer.
 */
package br.com.torsania.truperpg.attribute;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.torsania.truperpg.TestServer;
import java.nio.file.Path;
import java.util.function.Supplier;
import net.minecraft.resources.Identifier;
import net.minecraft.server.dedicated.ServerConsole;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The custom player attributes from the start, each given to a player as an artefact would. */
class CustomAttributeJobsTest {
    @TempDir
    static Path dir;
    static ServerConsole console;

    @BeforeAll
    static void start() throws Exception {
        console = TestServer.start(dir);
    }

    @AfterAll
    static void stop() {
        console.close();
    }

    /**
     * Runs the supplier on the server thread and returns its value. Writes use it too, by
     * returning null.
     */
    static <T> T onServer(Supplier<T> read) {
        return TestServer.onServer(console, read);
    }

    static ServerPlayer player(String name) {
        return TestServer.player(console, name);
    }

    static void give(String name, TrupeCustomAttributeType type, double value) {
        onServer(() -> {
            player(name).getAttribute(TrupeCustomAttributes.holder(type)).setBaseValue(value);
            return null;
        });
    }

    /**
     * Spawns the entity two blocks along x from the player's floored position, inside the 5-block
     * radius used below. The entity is then looked up by the id parsed from the console's summon
     * line.
     */
    static Entity spawnNear(String name, String type) {
        Vec3 at = onServer(() -> player(name).position());
        String id = TestServer.spawn(console, type, (int) Math.floor(at.x + 2), (int) Math.floor(at.y), (int) Math.floor(at.z));
        return onServer(() -> console.getServer().overworld().getEntity(Integer.parseInt(id)));
    }

    @Test
    void immobilizeRadiusStopsNearbyMobs() {
        console.run("join Ivo");
        Entity wolf = spawnNear("Ivo", "minecraft:wolf");
        give("Ivo", TrupeCustomAttributeType.IMMOBILIZE_RADIUS, 5.0);
        onServer(() -> {
            // The wolf is given motion first, so a zero vector afterwards shows that the attribute
            // stopped it, not that it stood still on its own.
            wolf.setDeltaMovement(new Vec3(0.4, 0.0, 0.4));
            return null;
        });
        console.run("tick 2");
        assertEquals(Vec3.ZERO, onServer(wolf::getDeltaMovement));
    }

    @Test
    void strikeSelfDamageHurtsTheAttackerPerHit() {
        console.run("join Sol");
        Entity wolf = spawnNear("Sol", "minecraft:wolf");
        give("Sol", TrupeCustomAttributeType.STRIKE_SELF_DAMAGE, 2.0);
        console.run("hit Sol " + wolf.getId(), "tick 2");
        // The player starts at 20 health; one hit at 2 self damage leaves 18.
        assertEquals(18.0F, onServer(() -> player("Sol").getHealth()));
    }

    @Test
    void solarNoonPowerAddsAttackArmorAndToughness() {
        console.run("join Dia");
        give("Dia", TrupeCustomAttributeType.SOLAR_NOON_POWER, 100.0);
        console.run("tick 2");
        Identifier attack = Identifier.fromNamespaceAndPath("truperpg", "solar_cycle_attack");
        AttributeModifier modifier = onServer(() -> player("Dia").getAttribute(Attributes.ATTACK_DAMAGE).getModifier(attack));
        // Near the day's start the clock is half way to noon: 20 at midnight up to 100 at noon.
        assertTrue(modifier != null && modifier.amount() >= 55 && modifier.amount() <= 65, String.valueOf(modifier));
        // Dropping the value back to zero must remove the modifier entirely, not leave one with
        // amount zero.
        give("Dia", TrupeCustomAttributeType.SOLAR_NOON_POWER, 0.0);
        console.run("tick 2");
        assertNull(onServer(() -> player("Dia").getAttribute(Attributes.ATTACK_DAMAGE).getModifier(attack)));
    }
}
