/*
 * Every sixth client tick, while the game is not paused, this finds living mobs within 48 blocks
 * of the local player that MobLevelBuffVariants reports as buff variants, and spawns red aura
 * particles around each one. The tick handler gathers candidates in a box, the predicate narrows
 * them to a sphere and the variant check, and spawnAuraParticles places the particles. It runs
 * only on the client.
 */
package br.com.torsania.truperpg.client.moblevel;

import br.com.torsania.truperpg.moblevel.MobLevelBuffVariants;

import net.minecraft.client.Minecraft;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.AABB;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;

@EventBusSubscriber(value = Dist.CLIENT)
public final class MobLevelBuffAuraClient {
    private static final double RENDER_RANGE = 48.0D;
    /**
     * Squared so it can be compared with distanceToSqr without a square root, e.g. 48 * 48 = 2304.
     */
    private static final double RENDER_RANGE_SQR = RENDER_RANGE * RENDER_RANGE;
    private static final DustParticleOptions RED_AURA = new DustParticleOptions(0xFFEB1F1F, 1.15F);
    private static final DustParticleOptions RED_AURA_SOFT = new DustParticleOptions(0xFFBF1414, 0.85F);

    private MobLevelBuffAuraClient() {
    }

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        Minecraft minecraft = Minecraft.getInstance();
        // Checks player, level and pause first. The modulo then limits the scan to one player tick
        // in six.
        if (minecraft.player == null || minecraft.level == null || minecraft.isPaused() || minecraft.player.tickCount % 6 != 0) {
            return;
        }

        // Inflating by 48 on every side gives a cube, so shouldRenderAura still has to cut the
        // corners off with a true distance test.
        AABB area = minecraft.player.getBoundingBox().inflate(RENDER_RANGE);
        for (Mob mob : minecraft.level.getEntitiesOfClass(Mob.class, area, MobLevelBuffAuraClient::shouldRenderAura)) {
            spawnAuraParticles(mob);
        }
    }

    private static boolean shouldRenderAura(Mob mob) {
        if (!mob.isAlive()) {
            return false;
        }
        Minecraft minecraft = Minecraft.getInstance();
        return minecraft.player != null
            && minecraft.player.distanceToSqr(mob) <= RENDER_RANGE_SQR
            && MobLevelBuffVariants.hasBuffVariant(mob);
    }

    private static void spawnAuraParticles(Mob mob) {
        RandomSource random = mob.getRandom();
        // These floors keep particles spread around very small mobs. A mob 0.2 wide is treated as
        // 0.35 wide, and one 0.5 tall as 0.80 tall.
        double width = Math.max(0.35D, mob.getBoundingBox().getXsize());
        double height = Math.max(0.80D, mob.getBoundingBox().getYsize());

        for (int i = 0; i < 1; i++) {
            // (random - 0.5) lies in [-0.5, 0.5), so with width 0.6 the offset falls within about
            // ±0.42, slightly wider than the body.
            double x = mob.getX() + (random.nextDouble() - 0.5D) * width * 1.4D;
            double y = mob.getY() + random.nextDouble() * height;
            double z = mob.getZ() + (random.nextDouble() - 0.5D) * width * 1.4D;
            // The small upward velocity of 0.03 makes each dust mote drift up instead of hanging
            // in place.
            mob.level().addParticle(RED_AURA, x, y, z, 0.0D, 0.03D, 0.0D);
        }

        // This extra pair only appears on a sampled tick where the mob's own tick count is also
        // divisible by 4.
        if (mob.tickCount % 4 == 0) {
            double x = mob.getX() + (random.nextDouble() - 0.5D) * width;
            // Height is fixed at 55% of the body, so the soft dust and the spore rise from around
            // mid-torso.
            double y = mob.getY() + height * 0.55D;
            double z = mob.getZ() + (random.nextDouble() - 0.5D) * width;
            mob.level().addParticle(RED_AURA_SOFT, x, y, z, 0.0D, 0.02D, 0.0D);
            mob.level().addParticle(ParticleTypes.CRIMSON_SPORE, x, y + 0.1D, z, 0.0D, 0.015D, 0.0D);
        }
    }
}
