/*
 * Checks each passive and power effect on real players, each test at its own x along the world.
 * become joins, moves the player to that x, picks race and line, grants levels in steps of at most
 * 1000 and evolves once; buyAndEngage then buys a power and makes it the only enabled one in the
 * power manager. Mobs spawn at the respawn height beside the player, and entity state is read
 * through onServer on the server thread. Fire, thorns, regeneration, the domain kill, doubled
 * drops, phasing, damage cancel, the sword splash, invisibility, water damage and summon expiry
 * are each checked by one test.
 */
package br.com.torsania.truperpg.playerclass;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.torsania.truperpg.SiteTestServer;
import br.com.torsania.truperpg.network.TrupePayloads;
import java.nio.file.Path;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Each class passive handler, on players who reached the class (and bought and engaged the power) from the start. */
class ClassPassivesTest {
    @TempDir
    static Path dir;
    static SiteTestServer t;

    @BeforeAll
    static void start() throws Exception {
        // Each name a test below joins as is in this list.
        t = SiteTestServer.startWithoutMobPurge(dir, SiteTestServer.seedLinking("Bers", "Dia", "Aco", "Dom", "Dup", "Int", "Imp", "Lam", "Tua", "Inv", "Foe", "Cham", "Foe2"), false);
    }

    @AfterAll
    static void stop() {
        t.close();
    }

    /** Joins at x, picks race and line, gains levels and evolves. */
    static ServerPlayer become(String name, int x, String race, String line, int levels) {
        t.console.run("join " + name, "tick 2");
        t.onServer(() -> {
            // Only x and z move: the player keeps the y it joined at and stands at the middle of
            // the block, z 0.5.
            t.player(name).setPos(x + 0.5, t.player(name).getY(), 0.5);
        });
        t.rpg(name, "select_race", race, 0);
        t.rpg(name, "select_line", line, 0);
        // With 0 levels no evolve is sent, so the player stays at the tier 1 class.
        if (levels > 0) {
            // one grant adds at most 1000 levels
            for (int left = levels; left > 0; left -= 1000) {
                t.console.run("/trupe addnivel rpg " + name + " " + Math.min(left, 1000), "tick 2");
            }
            // One evolve after all grants moves the class to the tier the total level allows.
            t.rpg(name, "evolve_class", "", 0);
        }
        t.console.run("tick 2");
        return t.player(name);
    }

    static void buyAndEngage(String name, String power) {
        int seen = t.console.printed(name).size();
        t.rpg(name, "purchase_class_power", power, 0);
        // The match needs both ok=true and the power id, so a reply to another action can't end
        // the wait.
        t.await(name, seen, l -> l.contains("rpg_action_result {ok=true") && l.contains(power));
        // The saved list holds only this power, so it is the one engaged.
        t.send(name, new TrupePayloads.ClassFeatureSavePayload("power_manager", "[\"" + power + "\"]"));
        t.console.run("tick 2");
    }

    static Entity spawn(String type, int x, int z) {
        // t.spawn returns the entity id as text; the entity is then looked up by that id in the
        // overworld.
        int id = Integer.parseInt(t.spawn(type, x, y(), z));
        return t.onServer(c -> c.getServer().overworld().getEntity(id));
    }

    static int y() {
        // The spawn height is the y of the world's respawn position.
        return t.onServer(c -> c.getServer().overworld().getRespawnData().pos().getY());
    }

    static boolean is(java.util.function.BooleanSupplier check) {
        return t.onServer(c -> check.getAsBoolean());
    }

    static float health(LivingEntity entity) {
        return t.onServer(c -> entity.getHealth());
    }

    @Test
    void classPowerPassivesSetTheVictimAlightAndReflectThorns() {
        ServerPlayer berserker = become("Bers", 100, "humanos", "humanos-furia", 150);
        ServerPlayer diabrete = become("Dia", 101, "demonios", "demonios-diabrete", 150);
        // The first named player hits the second; both are at tier 2 after 150 levels, and the two
        // failure messages name the passive that did not fire.
        t.console.run("hit Bers Dia", "tick 3");
        assertTrue(is(() -> diabrete.getRemainingFireTicks() > 0), "fire_strike");
        assertTrue(health(berserker) < berserker.getMaxHealth(), "thorns_burst");
    }

    @Test
    void regenPulseHealsAWoundedAcolyte() {
        ServerPlayer acolyte = become("Aco", 110, "elfos", "elfos-fe", 0);
        t.onServer(() -> {
            acolyte.setHealth(10);
        });
        // A wounded player at 10 health gets regeneration within 81 ticks.
        t.console.run("tick 81");
        assertTrue(is(() -> acolyte.hasEffect(MobEffects.REGENERATION)));
    }

    @Test
    void monarchDomainKillsWhatEntersIt() {
        become("Dom", 200, "magos", "magos-necromancia", 0);
        buyAndEngage("Dom", "dominio_monarca");
        // The zombie spawns two blocks from the player along x; 21 ticks are run before the check.
        LivingEntity zombie = (LivingEntity) spawn("minecraft:zombie", 202, 0);
        t.console.run("tick 21");
        assertTrue(is(() -> zombie.isDeadOrDying() || zombie.isRemoved()));
    }

    @Test
    void duplicacaoDosMortosDoublesBlockDrops() {
        become("Dup", 300, "magos", "magos-necromancia", 0);
        buyAndEngage("Dup", "duplicacao_dos_mortos");
        // The ore sits one block below spawn height at the player's x.
        BlockPos pos = new BlockPos(300, y() - 1, 3);
        t.onServer(c -> c.getServer().overworld().setBlock(pos, Blocks.IRON_ORE.defaultBlockState(), 3));
        t.hold("Dup", net.minecraft.world.item.Items.IRON_PICKAXE, 1);
        t.console.run("break Dup 300 " + pos.getY() + " 3", "tick 1");
        int dropped = t.onServer(c -> {
            int n = 0;
            for (Entity e : c.getServer().overworld().getAllEntities()) {
                // Item entities within 2 blocks of the ore along x and z are counted; iron ore
                // mined with an iron pickaxe drops one item, so a total of 2 means the drop was
                // doubled.
                if (e instanceof ItemEntity item && Math.abs(e.getX() - pos.getX()) < 2 && Math.abs(e.getZ() - pos.getZ()) < 2) {
                    n += item.getItem().getCount();
                }
            }
            return n;
        });
        assertEquals(2, dropped);
    }

    @Test
    void intangivelLetsThePlayerPhaseAndFly() {
        ServerPlayer player = become("Int", 400, "magos", "magos-necromancia", 0);
        buyAndEngage("Int", "intangivel");
        t.console.run("tick 2");
        // Both noPhysics and mayfly must be on after the power is engaged.
        assertTrue(is(() -> player.noPhysics && player.getAbilities().mayfly));
    }

    @Test
    void impenetravelCancelsIncomingDamage() {
        ServerPlayer player = become("Imp", 500, "magos", "magos-necromancia", 0);
        buyAndEngage("Imp", "impenetravel");
        become("Foe", 501, "humanos", "humanos-espada", 0);
        t.console.run("hit Foe Imp", "tick 2");
        // Health read after the hit must still be the maximum.
        assertEquals(player.getMaxHealth(), health(player));
    }

    @Test
    void laminaNecroticaBoostsSwordHitsAndHitsAround() {
        become("Lam", 600, "magos", "magos-necromancia", 0);
        buyAndEngage("Lam", "lamina_necrotica");
        t.console.run("give Lam minecraft:iron_sword");
        LivingEntity first = (LivingEntity) spawn("minecraft:zombie", 602, 0);
        LivingEntity second = (LivingEntity) spawn("minecraft:zombie", 603, 2);
        float full = health(second);
        // The second zombie, three blocks off, is hit only by the splash, which must not kill
        // either.
        t.console.run("hit Lam " + first.getId(), "tick 20");
        // the splash hit is neither boosted nor splashes again: both zombies live
        assertTrue(health(second) < full && health(first) > 0 && health(second) > 0, () -> "area damage: " + health(first) + " " + health(second) + " of " + full);
    }

    @Test
    void tuathaSombraMakesTheAssassinInvisible() {
        ServerPlayer player = become("Tua", 800, "elfos", "elfos-tuatha", 0);
        t.rpg("Tua", "select_class_ability", "elfos-tuatha_sombra", 0);
        t.console.run("tick 3");
        // The effect's amplifier must be exactly 40.
        assertTrue(is(() -> player.hasEffect(MobEffects.INVISIBILITY) && player.getEffect(MobEffects.INVISIBILITY).getAmplifier() == 40));
    }

    @Test
    void waterHurtsTheFlameMonarchTwoAndAHalfTimes() {
        // 1100 levels reach this line's highest class, checked by its key.
        ServerPlayer player = become("Cham", 900, "demonios", "demonios-diabrete", 1100);
        assertEquals("MonarcaDaChamas", t.onServer(c -> ClassPowerCache.activeClassKey(player)));
        become("Foe2", 901, "humanos", "humanos-espada", 0);
        float full = health(player);
        t.console.run("hit Foe2 Cham", "tick 1");
        // dry is one hit's damage on dry ground; standing in water the same hit must do 2.5 times
        // it, e.g. 2 becomes 5.
        float dry = full - health(player);
        t.onServer(c -> c.getServer().overworld().setBlock(player.blockPosition(), Blocks.WATER.defaultBlockState(), 3));
        float before = health(player);
        t.console.run("hit Foe2 Cham", "tick 1");
        assertEquals(dry * 2.5F, before - health(player), 0.01F);
    }

    @Test
    void summonedLegionExpires() {
        ServerPlayer player = become("Inv", 1000, "magos", "magos-necromancia", 1100);
        long before = t.onServer(c -> countSummons(c.getServer().overworld().getAllEntities()));
        t.rpg("Inv", "use_class_ability", "magos-necromancia_legiao_sombras", 0);
        t.console.run("tick 2");
        long summoned = t.onServer(c -> countSummons(c.getServer().overworld().getAllEntities()));
        assertTrue(summoned > before, "summoned " + summoned);
        // 205 ticks after the cast, the count of owned mobs must be back to what it was.
        t.console.run("tick 205");
        assertEquals(before, (long) t.onServer(c -> countSummons(c.getServer().overworld().getAllEntities())));
    }

    static long countSummons(Iterable<Entity> entities) {
        long n = 0;
        for (Entity e : entities) {
            // A summon is any living entity whose owner lookup returns a value.
            if (e instanceof LivingEntity living && SummonedMobHelper.ownerOf(living) != null) {
                n++;
            }
        }
        return n;
    }
}
