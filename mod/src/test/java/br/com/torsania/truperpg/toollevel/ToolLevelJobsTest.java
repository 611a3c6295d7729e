package br.com.torsania.truperpg.toollevel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.torsania.truperpg.SiteTestServer;
import br.com.torsania.truperpg.network.TrupePayloads;
import java.nio.file.Path;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Tool levels from the start: the admin level command, XP from blocks, mobs and damage taken, durability repair. */
class ToolLevelJobsTest {
    @TempDir
    static Path dir;
    static SiteTestServer s;

    @BeforeAll
    static void start() throws Exception {
        s = SiteTestServer.start(dir);
    }

    @AfterAll
    static void stop() {
        s.close();
    }

    @Test
    void addnivelLevelsTheHeldTool() {
        s.joinHolding("Tina", "minecraft:diamond_pickaxe");
        s.console.run("op Tina", "Tina: /trupe addnivel 5");
        assertTrue(s.console.printed("Tina").contains("payload truperpg:notify_toast {message=Item nivel 5 (+5 niveis, era 0).}"),
                () -> s.console.printed("Tina").toString());
        assertEquals(5, ToolLevelStorage.levelOf(s.held("Tina")));
        // The form naming the holder still parses the name as a player, not as the level count.
        s.console.run("Tina: /trupe addnivel Tina 2");
        assertEquals(7, ToolLevelStorage.levelOf(s.held("Tina")));
    }

    @Test
    void breakingABlockGivesPickaxeXp() {
        s.joinHolding("Tom", "minecraft:diamond_pickaxe");
        s.breakNew("Tom", Blocks.STONE, 10, 64, 10);
        assertEquals(5, ToolLevelStorage.xpOf(s.held("Tom")));
    }

    @Test
    void killingAMobGivesSwordXp() {
        s.joinHolding("Ugo", "minecraft:diamond_sword");
        // A wolf: the fresh world's startup purge would take a hostile mob away.
        String wolf = s.spawnAndKill("Ugo", "minecraft:wolf", 12, 12);
        assertTrue(!s.alive(wolf));
        // xp_mob 15 plus a quarter of the wolf's 20 max health.
        assertEquals(20, ToolLevelStorage.xpOf(s.held("Ugo")));
    }

    @Test
    void damageTakenGivesArmorXp() {
        s.console.run("join Vera", "join Wes");
        s.onServer(() -> {
            s.player("Vera").setItemSlot(EquipmentSlot.CHEST, new ItemStack(Items.IRON_CHESTPLATE));
        });
        s.console.run("hit Wes Vera");
        // xp_damage_taken 8 plus at least 1 for the damage.
        assertEquals(9, ToolLevelStorage.xpOf(s.onServer(c -> s.player("Vera").getItemBySlot(EquipmentSlot.CHEST))));
    }

    @Test
    void durabilityNodesRepairThePickaxeWhileMining() {
        s.joinHolding("Xan", "minecraft:diamond_pickaxe");
        s.console.run("op Xan", "Xan: /trupe addnivel 10");
        s.send("Xan", new TrupePayloads.EvolutionActionPayload("unlock", "inv:0", "durability:1", 8));
        s.onServer(() -> {
            s.player("Xan").getMainHandItem().setDamageValue(100);
        });
        for (int n = 0; n < 20; n++) {
            s.breakNew("Xan", Blocks.STONE, 14, 64, 14);
        }
        // 8 durability nodes: a 75% chance per block to restore a point (the stand-in's tools wear no durability).
        int damage = s.held("Xan").getDamageValue();
        assertTrue(damage < 100 && damage >= 80, "damage " + damage);
    }
}
