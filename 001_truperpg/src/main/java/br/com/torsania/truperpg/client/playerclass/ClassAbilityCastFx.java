/*
 * Plays a one-off burst of particles near the local player's feet when an ability is cast. play
 * reads the aura from the client RPG cache and computes an origin just ahead of the feet. It then
 * scatters four jittered particles there and draws a five-point ring. The aura only decides which
 * particle type castParticle returns.
 */
package br.com.torsania.truperpg.client.playerclass;

import br.com.torsania.truperpg.client.rpg.RpgPlayerClientCache;

import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.util.RandomSource;

/**
 * Partículas locais ao conjurar habilidade.
 */
public final class ClassAbilityCastFx {

    private ClassAbilityCastFx() {
    }

    public static void play(LocalPlayer player) {
        if (player == null || player.level() == null) {
            return;
        }
        // A null or blank aura becomes "arcane". castParticle has no case for that name, so it
        // gets electric spark like any unlisted aura.
        String aura = RpgPlayerClientCache.get().powerAura();
        if (aura == null || aura.isBlank()) {
            aura = "arcane";
        }
        RandomSource random = player.getRandom();
        Vec3Helper origin = feetOrigin(player);

        for (int i = 0; i < 4; i++) {
            spawnBurst(player, aura, origin, random, 0.35);
        }
        spawnRing(player, aura, origin, 0.9, 5);
    }

    private record Vec3Helper(double x, double y, double z) {
    }

    /**
     * Raises the origin 0.15 above the feet and moves it 0.35 along the horizontal facing, using
     * (-sin, cos) of the yaw in radians; yaw 0 gives z + 0.35, and yaw 90 gives x - 0.35.
     */
    private static Vec3Helper feetOrigin(LocalPlayer player) {
        double x = player.getX();
        double y = player.getY() + 0.15;
        double z = player.getZ();
        float yaw = player.getYRot() * (float) (Math.PI / 180.0);
        x -= Math.sin(yaw) * 0.35;
        z += Math.cos(yaw) * 0.35;
        return new Vec3Helper(x, y, z);
    }

    private static void spawnBurst(
            LocalPlayer player,
            String aura,
            Vec3Helper origin,
            RandomSource random,
            double spread) {
        // With spread 0.35 each particle lands within ±0.175 of the origin on x and z and 0 to
        // 0.25 above it.
        double jx = (random.nextDouble() - 0.5) * spread;
        double jy = random.nextDouble() * 0.25;
        double jz = (random.nextDouble() - 0.5) * spread;
        double x = origin.x + jx;
        double y = origin.y + jy;
        double z = origin.z + jz;
        ParticleOptions particle = castParticle(aura);
        player.level().addParticle(particle, x, y, z, 0.0, 0.03, 0.0);
    }

    private static ParticleOptions castParticle(String aura) {
        return switch (aura) {
            case "infernal" -> ParticleTypes.FLAME;
            case "blood" -> ParticleTypes.CRIMSON_SPORE;
            case "necrotic" -> ParticleTypes.SOUL;
            case "nature" -> ParticleTypes.HAPPY_VILLAGER;
            case "holy" -> ParticleTypes.GLOW;
            case "shadow", "abyss" -> ParticleTypes.SMOKE;
            default -> ParticleTypes.ELECTRIC_SPARK;
        };
    }

    private static void spawnRing(LocalPlayer player, String aura, Vec3Helper origin, double radius, int points) {
        ParticleOptions particle = castParticle(aura);
        for (int i = 0; i < points; i++) {
            // The points are spread evenly around the circle; five points give 72-degree steps at
            // radius 0.9.
            double angle = (Math.PI * 2 * i) / points;
            double rx = origin.x + Math.cos(angle) * radius;
            double rz = origin.z + Math.sin(angle) * radius;
            player.level().addParticle(particle, rx, origin.y, rz, 0.0, 0.02, 0.0);
        }
    }
}
