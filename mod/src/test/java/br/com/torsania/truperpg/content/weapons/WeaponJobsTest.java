/*
 * Tests the mod's weapons on one shared server, started with true as its second argument. hold
 * puts an item in hotbar slot 0 and waits a tick so its attribute modifiers are applied. dummy
 * spawns armor stands with 1000 health, which take many hits without dying. Damage is read as the
 * health lost in one hit, and bonuses as an attribute's value minus its base value. The two
 * Ginnungagap tests break a block with the weapon and check which blocks around it become air,
 * including the one-second cooldown and a left click that hits nothing.
 */
package br.com.torsania.truperpg.content.weapons;

import static org.junit.jupiter.api.Assertions.assertEquals;

import br.com.torsania.truperpg.SiteTestServer;
import br.com.torsania.truperpg.artefact.ArtefactAttributes;

import java.io.IOException;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The weapons used from the start: the sweep swords, Aldan and the throwable tridents, Ginnungagap. */
class WeaponJobsTest {
    @TempDir
    static Path serverDir;
    static SiteTestServer server;

    @BeforeAll
    static void start() throws IOException {
        server = SiteTestServer.startWithoutMobPurge(serverDir, true);
    }

    @AfterAll
    static void stop() {
        server.close();
    }

    /**
     * The overworld, where both the dummies and the world edits live.
     */
    static ServerLevel level() {
        return server.console.getServer().overworld();
    }

    /** Puts the item in the player's main hand and lets a tick pass for its modifiers. */
    static void hold(String name, String itemId) {
        // Slot 0 is the hotbar slot a newly joined player has selected, so the item ends up in the
        // main hand.
        server.onServer(() -> server.player(name).getInventory().setItem(0,
                new ItemStack(BuiltInRegistries.ITEM.getValue(Identifier.parse(itemId)))));
        // The tick lets the server apply the new item's modifiers before a test reads attributes
        // or attacks.
        server.console.run("tick 2");
    }

    /** An armor stand with 1000 health at the position, returned. */
    static LivingEntity dummy(double x, double y, double z) {
        // onServer runs the block on the server thread and returns what it yields.
        return server.onServer(() -> {
            LivingEntity dummy = EntityType.ARMOR_STAND.create(level(), EntitySpawnReason.MOB_SUMMONED);
            // Max health is raised before setHealth, which clamps to the current max. In the other
            // order the armor stand would stay at its default maximum.
            dummy.getAttribute(Attributes.MAX_HEALTH).setBaseValue(1000.0);
            dummy.setHealth(1000.0F);
            dummy.setPos(x, y, z);
            level().addFreshEntity(dummy);
            return dummy;
        });
    }

    @Test
    void theSweepSwordsDealTheirDamageAndSweepTheNeighbour() {
        server.console.run("join Ari");
        server.onServer(() -> server.player("Ari").setPos(700.5, 64, 700.5));
        // The target stands one block south of Ari, and the second stand is one block east of the
        // target, close enough to be swept.
        LivingEntity target = dummy(700.5, 64, 701.5);
        LivingEntity beside = dummy(701.5, 64, 701.5);
        // Each sword is expected to add 50 to this base. With a base of 1, one hit must take 51
        // health.
        double base = server.player("Ari").getAttribute(Attributes.ATTACK_DAMAGE).getBaseValue();
        for (String sword : List.of("trupe_katana", "gideon", "lostvayne", "rhitta", "destruidora_de_demonios",
                "dor_de_gelo", "espada_de_luz", "falchion", "habitante_do_demonio")) {
            hold("Ari", "truperpg:" + sword);
            // Health is read before every hit because the stands keep the damage from earlier
            // swords. 1000 health covers nine hits of about 51.
            float targetBefore = target.getHealth();
            float besideBefore = beside.getHealth();
            server.console.run("hit Ari " + target.getId());
            assertEquals(base + 50.0, targetBefore - target.getHealth(), 0.001, sword + " damage");
            assertEquals(1.0, besideBefore - beside.getHealth(), 0.001, sword + " sweep");
        }
    }

    @Test
    void aldanAndTheTridentsAddTheirMagicAndTridentDamage() {
        server.console.run("join Bel");
        // These attributes are looked up by namespace and path. orElseThrow fails the test if they
        // are not registered.
        var magic = ArtefactAttributes.tryGet("puffish_attributes", "magic_damage").orElseThrow();
        var trident = ArtefactAttributes.tryGet("puffish_attributes", "trident_damage").orElseThrow();
        ServerPlayer bel = server.player("Bel");
        hold("Bel", "truperpg:aldan");
        // Value minus base leaves only the bonus added by the held item's modifiers.
        assertEquals(50.0, bel.getAttributeValue(magic) - bel.getAttribute(magic).getBaseValue(), "aldan magic");
        assertEquals(0.0, bel.getAttributeValue(trident) - bel.getAttribute(trident).getBaseValue(), "aldan is no trident");
        // id, magic and trident damage
        Object[][] tridents = {{"ametista", 50.0}, {"chastiefol", 150.0}, {"eclipsestaff", 60.0}};
        // Each trident's single number is expected both as magic damage and as trident damage.
        for (Object[] t : tridents) {
            hold("Bel", "truperpg:" + t[0]);
            assertEquals(t[1], bel.getAttributeValue(magic) - bel.getAttribute(magic).getBaseValue(), t[0] + " magic");
            assertEquals(t[1], bel.getAttributeValue(trident) - bel.getAttribute(trident).getBaseValue(), t[0] + " trident");
        }
    }

    @Test
    void ginnungagapDestroysTheLookedAtAreaOncePerSecond() {
        server.console.run("join Cid");
        hold("Cid", "truperpg:ginnungagap");
        // Cid looks south (+z) from 800.5 64 800.5; his eye is in the block row y 65.
        server.onServer(() -> server.player("Cid").setPos(800.5, 64, 800.5));
        // Cid breaks 800 65 803, so the 5x5x5 cube spans x 798 to 802, y 63 to 67 and z 801 to
        // 805. 802 67 805 and 798 63 801 are opposite corners of the cube. 803 65 803 and 800 65
        // 806 are one block beyond its edges.
        server.setBlock(800, 65, 803, Blocks.STONE);
        server.setBlock(802, 67, 805, Blocks.DIRT);
        server.setBlock(798, 63, 801, Blocks.OAK_LOG);
        server.setBlock(803, 65, 803, Blocks.STONE);
        server.setBlock(800, 65, 806, Blocks.STONE);
        server.console.run("break Cid 800 65 803");
        assertEquals(Blocks.AIR, server.blockAt(800, 65, 803));
        assertEquals(Blocks.AIR, server.blockAt(802, 67, 805));
        assertEquals(Blocks.AIR, server.blockAt(798, 63, 801));
        assertEquals(Blocks.STONE, server.blockAt(803, 65, 803), "outside the 5x5x5 cube");
        assertEquals(Blocks.STONE, server.blockAt(800, 65, 806), "outside the 5x5x5 cube");

        // Within the second, a click breaks only the block clicked; after a logout the cooldown is gone.
        server.setBlock(800, 65, 803, Blocks.STONE);
        // The second stone lies inside the cube and shows whether the second break, within the
        // second, also hits an area.
        server.setBlock(801, 65, 803, Blocks.STONE);
        server.console.run("break Cid 800 65 803");
        assertEquals(Blocks.AIR, server.blockAt(800, 65, 803));
        assertEquals(Blocks.STONE, server.blockAt(801, 65, 803));
        server.setBlock(800, 65, 803, Blocks.STONE);
        // Leaving and joining again resets the player, so the weapon and position are set anew
        // before the next break.
        server.console.run("leave Cid", "join Cid");
        hold("Cid", "truperpg:ginnungagap");
        server.onServer(() -> server.player("Cid").setPos(800.5, 64, 800.5));
        server.console.run("break Cid 800 65 803");
        // 801 65 803 still holds the stone from the earlier check. Seeing it turn to air shows
        // that the area break worked again with no wait.
        assertEquals(Blocks.AIR, server.blockAt(801, 65, 803));
    }

    @Test
    void ginnungagapDestroysTheAreaBehindAnEntityOutOfReachOnALeftClickIntoTheAir() {
        // Dev's client looks south (+z) from where he joined. The stone's face is 3.5 blocks from his eye, within block
        // reach, but an armor stand's, 3.1 blocks away, is nearer and out of entity reach: the left click hits nothing.
        hold("Dev", "truperpg:ginnungagap");
        BlockPos at = server.player("Dev").blockPosition();
        // The eye's block row is read on the server so the blocks can be placed at the height the
        // gaze passes through.
        int eyeY = (int) Math.floor(server.onServer(() -> server.player("Dev").getEyePosition().y));
        server.setBlock(at.getX(), eyeY, at.getZ() + 4, Blocks.STONE);
        // The dirt is one block east, one block up and two blocks past the stone, inside the cube
        // centred on the stone.
        server.setBlock(at.getX() + 1, eyeY + 1, at.getZ() + 6, Blocks.DIRT);
        // The armor stand's face at z + 3.85 is about 3.35 blocks from an eye at z + 0.5, so the
        // ray meets the stand before the stone's face at 3.5.
        dummy(at.getX() + 0.5, at.getY(), at.getZ() + 3.85);
        // key.attack presses the attack key on Dev's client, the left click into the air.
        server.console.run("tick 2", "key key.attack");
        assertEquals(Blocks.AIR, server.blockAt(at.getX(), eyeY, at.getZ() + 4));
        assertEquals(Blocks.AIR, server.blockAt(at.getX() + 1, eyeY + 1, at.getZ() + 6));
    }
}
