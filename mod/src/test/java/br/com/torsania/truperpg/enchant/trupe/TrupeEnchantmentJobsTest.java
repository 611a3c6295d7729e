/*
 * Checks that each tested Trupe enchantment takes effect in play on one shared test server. A
 * player joins holding or wearing an item enchanted at a given level. Console commands then break
 * ore, hit, shoot or tick, and the test reads blocks, dropped item entities, inventories or mob
 * effects back on the server thread. Most tests use their own player name and x column, so one
 * test's drops and mobs stay outside another test's 2-block counting window.
 */
package br.com.torsania.truperpg.enchant.trupe;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.torsania.truperpg.TestServer;
import java.nio.file.Path;
import java.util.function.Supplier;
import net.minecraft.core.BlockPos;
import net.minecraft.server.dedicated.ServerConsole;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The 002 Trupe enchantment handlers joined by TrupeEnchantmentEffects.init, each on one of its enchantments. The
 * fishing handler is left out: the host stand-in catches no fish, so its events never come.
 */
class TrupeEnchantmentJobsTest {
    @TempDir
    static Path dir;
    static ServerConsole console;

    @BeforeAll
    static void start() throws Exception {
        console = TestServer.start(dir);
        // A new world's one-time mob level migration removes the hostile mobs of its first 15 seconds.
        console.run("tick 301");
    }

    @AfterAll
    static void stop() {
        console.close();
    }

    static <T> T onServer(Supplier<T> read) {
        return TestServer.onServer(console, read);
    }

    static ServerPlayer player(String name) {
        return TestServer.player(console, name);
    }

    /** Joins at x, holding (or wearing) the item enchanted with the Trupe key at level. */
    static ServerPlayer equip(String name, int x, EquipmentSlot slot, ItemStack stack, String key, int level) {
        // The join goes through the console first. The rest runs as one server-thread task, so the
        // player exists when it is looked up.
        console.run("join " + name);
        return onServer(() -> {
            TestServer.enchanted(console, stack, key, level);
            ServerPlayer player = player(name);
            // Centres the player on block (x, 0), close to the ore placed at (x, -1, 3) and inside
            // the window itemsAround counts.
            player.setPos(x + 0.5, 0, 0.5);
            player.setItemSlot(slot, stack);
            return player;
        });
    }

    /** Breaks an iron ore block at (x, -1, 3); returns the item entities left around it. */
    static int breakOre(String name, int x) {
        BlockPos pos = new BlockPos(x, -1, 3);
        // Flag 3 both updates neighbours and sends the change to clients.
        onServer(() -> console.getServer().overworld().setBlock(pos, Blocks.IRON_ORE.defaultBlockState(), 3));
        // One tick runs after the break and before the ground is counted.
        console.run("break " + name + " " + x + " -1 3", "tick 1");
        // Only raw iron within 2 blocks of x counts, so a drop taken into the inventory, or never
        // made, shows as 0.
        return itemsAround(x, Items.RAW_IRON);
    }

    /** The items of the kind on the ground within 2 blocks of x. */
    static int itemsAround(int x, Item kind) {
        return onServer(() -> {
            int n = 0;
            for (Entity e : console.getServer().overworld().getAllEntities()) {
                // Only x is compared, so y and z are ignored. Stack sizes are summed rather than
                // entities: one entity of 3 raw iron counts as 3.
                if (e instanceof ItemEntity item && item.getItem().is(kind) && Math.abs(e.getX() - x) < 2) {
                    n += item.getItem().getCount();
                }
            }
            return n;
        });
    }

    static int count(ServerPlayer player, Item item) {
        return onServer(() -> {
            int n = 0;
            // Counts from every container slot are added, so split stacks of the item add up.
            for (int slot = 0; slot < player.getInventory().getContainerSize(); slot++) {
                ItemStack stack = player.getInventory().getItem(slot);
                n += stack.is(item) ? stack.getCount() : 0;
            }
            return n;
        });
    }

    @Test
    void telekinesisPutsBlockDropsInTheInventory() {
        ServerPlayer player = equip("Tele", 100, EquipmentSlot.MAINHAND, new ItemStack(Items.IRON_PICKAXE), "telekinesis", 1);
        // With telekinesis at level 1, nothing is left on the ground and the single raw iron ends
        // up in the inventory.
        assertEquals(0, breakOre("Tele", 100));
        assertEquals(1, count(player, Items.RAW_IRON));
    }

    @Test
    void aTunnelPickaxeLeavesBedrockStanding() {
        equip("Tunel", 700, EquipmentSlot.MAINHAND, new ItemStack(Items.IRON_PICKAXE), "tunnel", 2);
        // Level 2 clears 3x3x3 cubes ahead of the broken block, looking south: (700, -2, 4) is in the first.
        BlockPos bedrock = new BlockPos(700, -2, 4);
        // This stone sits directly above the bedrock, one block south of the ore broken at (700,
        // -1, 3).
        BlockPos stone = new BlockPos(700, -1, 4);
        onServer(() -> {
            console.getServer().overworld().setBlock(bedrock, Blocks.BEDROCK.defaultBlockState(), 3);
            return console.getServer().overworld().setBlock(stone, Blocks.STONE.defaultBlockState(), 3);
        });
        breakOre("Tunel", 700);
        // The stone turning to air shows the tunnel cleared the cube. The bedrock still standing
        // shows bedrock is passed over.
        assertTrue(onServer(() -> console.getServer().overworld().getBlockState(stone).isAir()));
        assertTrue(onServer(() -> console.getServer().overworld().getBlockState(bedrock).is(Blocks.BEDROCK)));
    }

    @Test
    void witherWeaponWithersTheTarget() {
        equip("Wit", 200, EquipmentSlot.MAINHAND, new ItemStack(Items.IRON_SWORD), "wither", 1);
        // The zombie spawns two blocks east of the player and is found below by its x.
        console.run("spawn minecraft:zombie 202 0 0");
        LivingEntity zombie = onServer(() -> {
            for (Entity e : console.getServer().overworld().getAllEntities()) {
                // Players are excluded here; this test's player stands at x 200.5. The mob is
                // matched at x 202.5 within 0.1.
                if (e instanceof LivingEntity living && !(e instanceof ServerPlayer) && Math.abs(e.getX() - 202.5) < 0.1) {
                    return living;
                }
            }
            return null;
        });
        // If no mob matched, zombie is null and this line throws.
        console.run("hit Wit " + zombie.getId());
        assertTrue(onServer(() -> zombie.hasEffect(MobEffects.WITHER)));
    }

    @Test
    void nightVisionHelmetGivesNightVision() {
        ServerPlayer player = equip("Nox", 300, EquipmentSlot.HEAD, new ItemStack(Items.NETHERITE_HELMET), "night_vision", 1);
        // The effect is read only after 21 ticks have run with the helmet on.
        console.run("tick 21");
        assertTrue(onServer(() -> player.hasEffect(MobEffects.NIGHT_VISION)));
    }

    @Test
    void curseOfMisfortuneSevenLosesEveryDrop() {
        ServerPlayer player = equip("Azar", 400, EquipmentSlot.MAINHAND, new ItemStack(Items.IRON_PICKAXE), "curse_of_misfortune", 7);
        // At level 7 the curse loses the drop entirely: nothing on the ground and nothing in the
        // inventory.
        assertEquals(0, breakOre("Azar", 400));
        assertEquals(0, count(player, Items.RAW_IRON));
    }

    @Test
    void poisonedArrowsPoisonTheMobTheArrowHits() {
        equip("Arco", 500, EquipmentSlot.MAINHAND, new ItemStack(Items.BOW), "poisoned_arrows", 1);
        // spawn returns the new entity's id as text, which is parsed to look the zombie up.
        int id = Integer.parseInt(TestServer.spawn(console, "minecraft:zombie", 500, 0, 8));
        LivingEntity zombie = onServer(() -> (LivingEntity) console.getServer().overworld().getEntity(id));
        // The arrow is given, the bow is drawn for 20 ticks and released, and 5 more ticks let the
        // arrow reach the zombie 8 blocks south.
        console.run("give Arco minecraft:arrow 1", "use Arco", "tick 20", "release Arco", "tick 5");
        // Both poison and lost health are required, so the arrow must have actually hit.
        assertTrue(onServer(() -> zombie.hasEffect(MobEffects.POISON) && zombie.getHealth() < zombie.getMaxHealth()));
        // The single arrow was used up by the shot.
        assertEquals(0, count(player("Arco"), Items.ARROW));
    }

    @Test
    void elementalProtectionLowersTheBurnOfAFireShield() {
        equip("Brasa", 700, EquipmentSlot.CHEST, new ItemStack(Items.IRON_CHESTPLATE), "fire_shield", 1);
        // Both players join at x 700, so Gelo, the one who hits, stands beside Brasa, who wears
        // the fire shield.
        ServerPlayer hitter = equip("Gelo", 700, EquipmentSlot.CHEST, new ItemStack(Items.IRON_CHESTPLATE), "elemental_protection", 5);
        // 61 ticks let the burns run before the health loss is read.
        console.run("hit Gelo Brasa", "tick 61");
        // Three burns of 1, each halved by level 5.
        assertEquals(1.5F, onServer(() -> hitter.getMaxHealth() - hitter.getHealth()), 0.001F);
    }

    @Test
    void aSoulboundItemComesBackAfterDeathWhileTheRestDrops() {
        equip("Alma", 600, EquipmentSlot.MAINHAND, new ItemStack(Items.IRON_SWORD), "soulbound", 1);
        console.run("give Alma minecraft:raw_iron 1", "join Algoz");
        // Hits at most 20 times, stopping once Alma is dead or dying, so the loop ends even if
        // death never comes.
        for (int hit = 0; hit < 20 && !onServer(() -> player("Alma").isDeadOrDying()); hit++) {
            console.run("hit Algoz Alma");
        }
        console.run("respawn Alma");
        assertEquals(1, count(player("Alma"), Items.IRON_SWORD));
        assertEquals(0, count(player("Alma"), Items.RAW_IRON));
        // The raw iron Alma carried dropped on death and lies within 2 blocks of x 600.
        assertEquals(1, itemsAround(600, Items.RAW_IRON));
    }
}
