package br.com.torsania.truperpg.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.torsania.truperpg.SiteTestServer;
import br.com.torsania.truperpg.client.lootbeam.TrupeLootBeam;
import br.com.torsania.truperpg.economy.EconomyRarityRegistry;
import br.com.torsania.truperpg.moblevel.MobLevelBuffVariants;

import java.io.IOException;
import java.nio.file.Path;
import java.util.List;

import mod.chloeprime.aaaparticles.api.common.AAALevel;
import mod.chloeprime.aaaparticles.api.common.ParticleEmitterInfo;

import br.com.torsania.truperpg.network.TrupePayloads;

import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ParticleStatus;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Loot beams and aura particles the local client adds (--client, player Dev, linked, class line magos-arcano at level 600). */
class ParticlesJobsTest {
    @TempDir
    static Path dir;
    static SiteTestServer s;

    @BeforeAll
    static void start() throws IOException {
        // Dev's profile reaches the client with the power aura of its class (magos-arcano at level 600).
        s = SiteTestServer.startArcaneMage(dir, 600);
    }

    @AfterAll
    static void stop() {
        s.close();
    }

    private static ClientLevel level() {
        return Minecraft.getInstance().level;
    }

    /** A stack of the item dropped on the server 2 blocks from Dev; its copy in the client's level, which tracking adds. */
    private static ItemEntity drop(String itemId) {
        int id = s.onServer(() -> {
            var player = s.player("Dev");
            ItemStack stack = new ItemStack(BuiltInRegistries.ITEM.getValue(Identifier.parse(itemId)));
            ItemEntity item = new ItemEntity(player.level(), player.getX() + 2, player.getY(), player.getZ(), stack);
            player.level().addFreshEntity(item);
            return item.getId();
        });
        s.console.run("tick 1");
        return s.onServer(() -> (ItemEntity) level().getEntity(id));
    }

    private static List<ParticleEmitterInfo> beamsOn(ItemEntity item) {
        return s.onServer(() -> AAALevel.emitters(level()).stream().filter(e -> e.boundEntity() == item).toList());
    }

    /** The particles the client added from now on, after the lines ran. */
    private static List<ClientLevel.AddedParticle> particlesAfter(String... lines) {
        int seen = s.onServer(() -> level().particles.size());
        s.console.run(lines);
        return s.onServer(() -> List.copyOf(level().particles.subList(Math.min(seen, level().particles.size()), level().particles.size())));
    }

    @Test
    void rareItemDroppedNearThePlayerGetsABeamInItsRarityColour() {
        ItemEntity item = drop("truperpg:yggdrasilite_ingot");
        s.console.run("tick 10");
        List<ParticleEmitterInfo> beams = beamsOn(item);
        assertEquals(1, beams.size());
        ParticleEmitterInfo beam = beams.get(0);
        assertEquals(TrupeLootBeam.EFFEK_ID, beam.effek());
        int rgb = EconomyRarityRegistry.get("rare").nameColor();
        assertEquals(((rgb >> 16) & 0xFF) / 255.0F, beam.parameter(0), 1e-6);
        assertEquals(((rgb >> 8) & 0xFF) / 255.0F, beam.parameter(1), 1e-6);
        assertEquals((rgb & 0xFF) / 255.0F, beam.parameter(2), 1e-6);
    }

    @Test
    void commonItemGetsNoBeam() {
        ItemEntity item = drop("minecraft:bread");
        s.console.run("tick 10");
        assertEquals(List.of(), beamsOn(item));
    }

    @Test
    void minimalParticlesTurnBeamsOff() {
        s.onServer(() -> Minecraft.getInstance().options.particles().set(ParticleStatus.MINIMAL));
        try {
            ItemEntity item = drop("truperpg:yggdrasilite_ingot");
            s.console.run("tick 10");
            assertEquals(List.of(), beamsOn(item));
        } finally {
            s.onServer(() -> Minecraft.getInstance().options.particles().set(ParticleStatus.ALL));
        }
    }

    /**
     * A zombie spawned 3 blocks from Dev, spawned again until it is a buff variant (4 in 100 spawns are) or not, as
     * asked; its copy in the client's level.
     */
    private static Mob zombie(boolean buffed) {
        BlockPos at = s.onServer(() -> s.player("Dev").blockPosition());
        for (int spawns = 0; spawns < 500; spawns++) {
            int id = Integer.parseInt(s.spawn("minecraft:zombie", at.getX() - 3, at.getY(), at.getZ()));
            Mob spawned = s.onServer(() -> (Mob) s.player("Dev").level().getEntity(id));
            if (s.onServer(() -> MobLevelBuffVariants.hasBuffVariant(spawned)) == buffed) {
                s.console.run("tick 1");
                return s.onServer(() -> (Mob) level().getEntity(id));
            }
            s.onServer(spawned::discard);
        }
        throw new IllegalStateException("no zombie with buffed " + buffed + " in 500 spawns");
    }

    private static boolean near(ClientLevel.AddedParticle p, Mob mob) {
        return Math.abs(p.x() - mob.getX()) < 1.5 && Math.abs(p.z() - mob.getZ()) < 1.5;
    }

    private static List<String> types(List<ClientLevel.AddedParticle> particles) {
        return particles.stream().map(p -> p.options().toString()).distinct().toList();
    }

    /** Within radius blocks of Dev horizontally, between from and to blocks above its feet. */
    private static boolean aroundDev(ClientLevel.AddedParticle p, double radius, double from, double to) {
        var player = Minecraft.getInstance().player;
        double dy = p.y() - player.getY();
        return Math.hypot(p.x() - player.getX(), p.z() - player.getZ()) <= radius && dy >= from && dy <= to;
    }

    @Test
    void classPowerAuraShowsItsParticlesAroundThePlayersFeet() {
        // Dev's class at level 600 has the arcane power aura; in first person only a ring at the feet is shown.
        List<ClientLevel.AddedParticle> added = particlesAfter("tick 2");
        assertEquals(List.of("minecraft:witch"), types(added));
        assertTrue(added.stream().allMatch(p -> aroundDev(p, 1.0, 0.0, 0.28)), added.toString());
    }

    @Test
    void inThirdPersonTheDefaultAuraOrbitsTheBody() {
        s.onServer(() -> Minecraft.getInstance().options.setCameraType(CameraType.THIRD_PERSON_BACK));
        try {
            List<ClientLevel.AddedParticle> added = particlesAfter("tick 1");
            assertEquals(List.of("minecraft:enchant", "minecraft:witch"), types(added).stream().sorted().toList());
            // The orbits around the body, above the foot ring.
            assertTrue(added.stream().anyMatch(p -> aroundDev(p, 0.9, 0.9, 1.5)), added.toString());
        } finally {
            s.onServer(() -> Minecraft.getInstance().options.setCameraType(CameraType.FIRST_PERSON));
        }
    }

    /** Dev saves the aura customization as the customizer screen sends it (empty: back to the defaults); the server syncs it back. */
    private static void saveAura(String json) {
        s.send("Dev", new TrupePayloads.AuraCustomizeSavePayload(json));
    }

    @Test
    void customColourDustReplacesTheClassParticles() {
        saveAura("{\"particle\":\"dust_rgb\",\"use_custom_color\":true,\"r\":10,\"g\":200,\"b\":30}");
        try {
            List<ClientLevel.AddedParticle> added = particlesAfter("tick 1");
            assertTrue(!added.isEmpty() && added.stream().allMatch(p -> p.options() instanceof DustParticleOptions d
                    && (d.color() & 0xFFFFFF) == 0x0AC81E), added.toString());
        } finally {
            saveAura("");
        }
    }

    @Test
    void auraWithParticlesOffShowsNothing() {
        saveAura("{\"particles_enabled\":false}");
        try {
            assertEquals(List.of(), particlesAfter("tick 2"));
        } finally {
            saveAura("");
        }
    }

    @Test
    void castingAnAbilityPlaysItsAuraBurstAtThePlayersFeet() {
        // The HUD starts on the empty slot: the first ability is one step down the wheel.
        s.console.run("sneak Dev on", "scroll -1", "tick 2", "sneak Dev off");
        List<ClientLevel.AddedParticle> added = particlesAfter("key key.truperpg.class_ability");
        // The arcane aura casts electric sparks: four bursts and a ring of five.
        List<ClientLevel.AddedParticle> sparks = added.stream().filter(p -> p.options() == ParticleTypes.ELECTRIC_SPARK).toList();
        assertEquals(9, sparks.size(), added.toString());
        assertTrue(sparks.stream().allMatch(p -> aroundDev(p, 1.3, 0.1, 0.45)), sparks.toString());
    }

    @Test
    void mobWithoutABuffShowsNoAura() {
        Mob mob = zombie(false);
        List<ClientLevel.AddedParticle> added = particlesAfter("tick 6");
        s.onServer(() -> s.player("Dev").level().getEntity(mob.getId()).discard());
        assertTrue(added.stream().noneMatch(p -> near(p, mob)), added.toString());
    }

    @Test
    void buffedMobShowsARedAura() {
        Mob mob = zombie(true);
        List<ClientLevel.AddedParticle> added = particlesAfter("tick 6");
        s.onServer(() -> s.player("Dev").level().getEntity(mob.getId()).discard());
        assertTrue(added.stream().anyMatch(p -> near(p, mob) && p.options() instanceof DustParticleOptions d && d.color() == 0xFFEB1F1F),
                added.toString());
    }
}
