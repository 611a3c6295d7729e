/*
 * Sends server-side particles, sounds and a client overlay packet for the Monarca domain. Each
 * entry point first reads the caster's toggles through settingsFor, which loads the customization
 * for the caster's active power and class. It falls back to the all-on DEFAULT when the caster is
 * null, has no active power, or loading throws SQLException. ambientDomainPulse derives its ring
 * angle and sound timing from game time, so repeated calls animate it. The two entry callbacks
 * handle a living entity or a player coming into the domain.
 */
package br.com.torsania.truperpg.playerclass;

import br.com.torsania.truperpg.network.TrupePayloads;

import java.sql.SQLException;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

/** Visual and audio feedback for Monarca domain ambient and cinematic hits. */
public final class MonarchDomainFx {
    private MonarchDomainFx() {}

    /** Persistent low-intensity pulse while the caster maintains domain. */
    public static void ambientDomainPulse(ServerLevel level, ServerPlayer caster, double radius) {
        MonarchDomainFxSettings settings = settingsFor(caster);
        if (!settings.ambientParticles() && !settings.ambientSound()) return;
        Vec3 center = caster.position();
        // The ring sits 0.15 blocks above the caster's feet.
        double y = center.y + 0.15;
        if (settings.ambientParticles()) {
            long tick = level.getGameTime();
            int points = 24;
            for (int i = 0; i < points; i++) {
                // The 24 points are 15 degrees apart. The whole ring turns 0.08 radians per game
                // tick, which is one full turn about every 78.5 ticks.
                double angle = (Math.PI * 2.0) * i / points + tick * 0.08;
                double x = center.x + Math.cos(angle) * radius;
                double z = center.z + Math.sin(angle) * radius;
                level.sendParticles(ParticleTypes.SOUL,
                        x, y, z,
                        1, 0.0, 0.04, 0.0, 0.02);
            }
        }
        // The sound plays only on game ticks divisible by 20, so it plays once per 20 ticks when
        // this runs every tick.
        if (settings.ambientSound() && level.getGameTime() % 20L == 0L) {
            level.playSound(null, caster.blockPosition(),
                    SoundEvents.PORTAL_TRIGGER,
                    SoundSource.PLAYERS,
                    0.25f, 0.55f);
        }
    }

    /** Particles and sounds on each entity entering the domain. */
    public static void onVictimEntered(ServerLevel level, ServerPlayer caster, LivingEntity victim) {
        MonarchDomainFxSettings settings = settingsFor(caster);
        // Effects are centered at 45% of the victim's bounding-box height rather than at its feet.
        Vec3 pos = victim.position().add(0, victim.getBbHeight() * 0.45, 0);

        if (settings.victimParticles()) {
            victimExplosion(level, pos);
        }
        if (settings.victimSounds()) {
            victimSound(level, pos);
        }
    }

    /** Sends the cinematic overlay to a player entering the caster's domain. */
    public static void onCinematicAudienceEntered(ServerPlayer caster, ServerPlayer audience) {
        // The caster never receives its own cinematic.
        if (caster == null || audience == null || audience == caster) return;
        MonarchDomainFxSettings settings = settingsFor(caster);
        if (!settings.victimCinematic()) return;
        sendCinematic(audience, caster.getGameProfile().name(), 3200);
    }

    public static void sendCinematic(ServerPlayer victim, String casterName, int durationMs) {
        if (victim == null) return;
        // The duration has a floor of 800 ms, and a null caster name is sent as an empty string.
        PacketDistributor.sendToPlayer(victim,
                new TrupePayloads.MonarchDomainCinematicPayload(
                        casterName == null ? "" : casterName,
                        Math.max(800, durationMs)));
    }

    private static void victimExplosion(ServerLevel level, Vec3 pos) {
        level.sendParticles(ParticleTypes.EXPLOSION_EMITTER,
                pos.x, pos.y, pos.z,
                1, 0.0, 0.0, 0.0, 0.0);
        level.sendParticles(ParticleTypes.EXPLOSION,
                pos.x, pos.y, pos.z,
                3, 0.35, 0.35, 0.35, 0.02);
        level.sendParticles(ParticleTypes.GLOW,
                pos.x, pos.y, pos.z,
                12, 0.2, 0.2, 0.2, 0.01);
        level.sendParticles(ParticleTypes.SOUL,
                pos.x, pos.y, pos.z,
                28, 0.55, 0.65, 0.55, 0.12);
        level.sendParticles(ParticleTypes.SCULK_SOUL,
                pos.x, pos.y, pos.z,
                16, 0.45, 0.55, 0.45, 0.08);
        level.sendParticles(ParticleTypes.SMOKE,
                pos.x, pos.y, pos.z,
                20, 0.5, 0.4, 0.5, 0.04);
        level.sendParticles(ParticleTypes.LARGE_SMOKE,
                pos.x, pos.y + 0.3, pos.z,
                6, 0.35, 0.25, 0.35, 0.02);

        // Ring of soul flames around the victim
        double ringY = pos.y;
        // Eighteen flames 20 degrees apart at 1.6 blocks from the victim, level with the burst
        // center.
        for (int i = 0; i < 18; i++) {
            double angle = Math.PI * 2.0 * i / 18.0;
            double radius = 1.6;
            double x = pos.x + Math.cos(angle) * radius;
            double z = pos.z + Math.sin(angle) * radius;
            level.sendParticles(ParticleTypes.SOUL_FIRE_FLAME,
                    x, ringY, z,
                    1, 0.0, 0.05, 0.0, 0.03);
        }

        // Vertical particle columns above the victim
        column(level, pos, 2.2, ParticleTypes.END_ROD, 10);
        column(level, pos, 1.8, ParticleTypes.WITCH, 8);
    }

    private static void victimSound(ServerLevel level, Vec3 pos) {
        level.playSound(null, pos.x, pos.y, pos.z,
                SoundEvents.GENERIC_EXPLODE,
                SoundSource.PLAYERS,
                0.85f, 0.72f);
        level.playSound(null, pos.x, pos.y, pos.z,
                SoundEvents.WITHER_DEATH,
                SoundSource.PLAYERS,
                0.55f, 1.35f);
        level.playSound(null, pos.x, pos.y, pos.z,
                SoundEvents.PORTAL_TRIGGER,
                SoundSource.PLAYERS,
                0.7f, 0.45f);
    }

    private static void column(ServerLevel level, Vec3 base, double height,
                               ParticleOptions particle, int count) {
        RandomSource random = level.getRandom();
        for (int i = 0; i < count; i++) {
            // t runs evenly from 0 to 1, in steps of 1/9 when count is 10. A count of 1 puts the
            // single particle at mid height and avoids dividing by zero.
            double t = count <= 1 ? 0.5 : (double) i / (count - 1);
            double y = base.y + height * t;
            // Each particle is jittered up to 0.175 blocks on x and z around the column.
            level.sendParticles(particle,
                    base.x + (random.nextDouble() - 0.5) * 0.35,
                    y,
                    base.z + (random.nextDouble() - 0.5) * 0.35,
                    1, 0.0, 0.03, 0.0, 0.02);
        }
    }

    private static MonarchDomainFxSettings settingsFor(ServerPlayer caster) {
        if (caster == null) return MonarchDomainFxSettings.DEFAULT;
        try {
            ClassPower power = ClassPowerCache.activePower(caster);
            if (power == null) return MonarchDomainFxSettings.DEFAULT;
            String ownerClassKey = ClassPowerCache.activeClassKey(caster);
            AuraCustomization custom = AuraCustomizationStore.load(
                    caster.getUUID(), power.aura(), ownerClassKey);
            return custom.dominioFx();
        } catch (SQLException ignored) {
            return MonarchDomainFxSettings.DEFAULT;
        }
    }
}
