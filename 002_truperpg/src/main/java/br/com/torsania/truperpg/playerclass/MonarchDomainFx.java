/*
 * Produces the server-side particles, sounds and client cinematic for the Monarch domain, each
 * gated by per-caster settings. settingsFor builds these settings from the caster's active class
 * power and aura customization. ambientDomainPulse draws a rotating ring of soul particles around
 * the caster plus a periodic portal sound. onVictimEntered bursts layered explosion, soul and
 * smoke particles and three sounds at a victim's mid-body. onCinematicAudienceEntered sends a
 * cinematic payload to another player. A null caster, no active power or an SQLException while
 * loading gives MonarchDomainFxSettings.DEFAULT.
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

/**
 * FX server-side da barreira/domínio do Monarca.
 */
public final class MonarchDomainFx {

    private MonarchDomainFx() {
    }

    /** Pulso leve de partículas e som ao redor do caster. */
    public static void ambientDomainPulse(ServerLevel level, ServerPlayer caster, double radius) {
        // Settings are resolved on every call, so each pulse consults the power cache and the
        // customization store again.
        MonarchDomainFxSettings settings = settingsFor(caster);
        // Does no work at all when both ambient toggles are off.
        if (!settings.ambientParticles() && !settings.ambientSound()) {
            return;
        }
        Vec3 center = caster.position();
        // Lifts the ring 0.15 blocks above the caster's position.
        double y = center.y + 0.15D;

        if (settings.ambientParticles()) {
            long spin = level.getGameTime();
            int points = 24;
            for (int i = 0; i < points; i++) {
                // Each angle advances 0.08 radians per game tick, so successive pulses make the
                // 24-point ring rotate. For example, point 6 starts at π/2 and sits at π/2 + 0.8
                // ten ticks later.
                double angle = (Math.PI * 2.0D) * i / points + spin * 0.08D;
                double x = center.x + Math.cos(angle) * radius;
                double z = center.z + Math.sin(angle) * radius;
                // Count 1 with spread (0, 0.04, 0) and speed 0.02 gives each point only a slight
                // vertical drift.
                level.sendParticles(
                        ParticleTypes.SOUL,
                        x,
                        y,
                        z,
                        1,
                        0.0D,
                        0.04D,
                        0.0D,
                        0.02D
                );
            }
        }

        // The sound plays only on game ticks divisible by 20. If the pulse is called every tick,
        // it fires once per 20 ticks; callers at other cadences may hit or miss those ticks.
        if (settings.ambientSound() && level.getGameTime() % 20L == 0L) {
            level.playSound(
                    null,
                    caster.blockPosition(),
                    SoundEvents.PORTAL_TRIGGER,
                    SoundSource.PLAYERS,
                    0.25F,
                    0.55F
            );
        }
    }

    /**
     * Efeito devastador exibido para vítimas que entram na barreira.
     */
    public static void onVictimEntered(
            ServerLevel level,
            ServerPlayer caster,
            LivingEntity victim
    ) {
        MonarchDomainFxSettings settings = settingsFor(caster);
        // Effects are centred at 45% of the victim's bounding-box height rather than at the feet.
        Vec3 pos = victim.position().add(0.0D, victim.getBbHeight() * 0.45D, 0.0D);

        if (settings.victimParticles()) {
            victimExplosion(level, pos);
        }
        if (settings.victimSounds()) {
            victimSound(level, pos);
        }
    }

    /**
     * Envia o cartão cinemático a quem entra no domínio, se habilitado.
     *
     * @param caster   monarca que conjurou
     * @param audience quem recebe o cartão cinemático
     */
    public static void onCinematicAudienceEntered(ServerPlayer caster, ServerPlayer audience) {
        // Ignores null players and skips the caster, so only other players receive the card.
        if (caster == null || audience == null || audience == caster) {
            return;
        }
        MonarchDomainFxSettings settings = settingsFor(caster);
        if (settings.victimCinematic()) {
            // Asks for 3200 ms, which is above the 800 ms floor in sendCinematic.
            sendCinematic(audience, caster.getGameProfile().name(), 3200);
        }
    }

    public static void sendCinematic(
            ServerPlayer victim,
            String casterName,
            int durationMs
    ) {
        if (victim == null) {
            return;
        }
        // Goes only to the given player. A null caster name becomes an empty string, and durations
        // under 800 ms are raised to 800.
        PacketDistributor.sendToPlayer(
                victim,
                new TrupePayloads.MonarchDomainCinematicPayload(
                        casterName == null ? "" : casterName,
                        Math.max(800, durationMs)
                )
        );
    }

    /**
     * Stacks several particle types at one point. The counts and spreads set both the look and how
     * many particles are sent to clients.
     */
    private static void victimExplosion(ServerLevel level, Vec3 pos) {
        level.sendParticles(
                ParticleTypes.EXPLOSION_EMITTER,
                pos.x,
                pos.y,
                pos.z,
                1,
                0.0D,
                0.0D,
                0.0D,
                0.0D
        );
        level.sendParticles(
                ParticleTypes.EXPLOSION,
                pos.x,
                pos.y,
                pos.z,
                3,
                0.35D,
                0.35D,
                0.35D,
                0.02D
        );
        level.sendParticles(
                ParticleTypes.GLOW,
                pos.x,
                pos.y,
                pos.z,
                12,
                0.2D,
                0.2D,
                0.2D,
                0.01D
        );
        level.sendParticles(
                ParticleTypes.SOUL,
                pos.x,
                pos.y,
                pos.z,
                28,
                0.55D,
                0.65D,
                0.55D,
                0.12D
        );
        level.sendParticles(
                ParticleTypes.SCULK_SOUL,
                pos.x,
                pos.y,
                pos.z,
                16,
                0.45D,
                0.55D,
                0.45D,
                0.08D
        );
        level.sendParticles(
                ParticleTypes.SMOKE,
                pos.x,
                pos.y,
                pos.z,
                20,
                0.5D,
                0.4D,
                0.5D,
                0.04D
        );
        // Large smoke starts 0.3 blocks higher than the other layers.
        level.sendParticles(
                ParticleTypes.LARGE_SMOKE,
                pos.x,
                pos.y + 0.3D,
                pos.z,
                6,
                0.35D,
                0.25D,
                0.35D,
                0.02D
        );

        // Anel de domínio nos pés
        double ringY = pos.y;
        // Eighteen flames spaced 20 degrees apart on a 1.6-block circle, at the burst height
        // ringY.
        for (int i = 0; i < 18; i++) {
            double angle = (Math.PI * 2.0D) * i / 18.0D;
            double x = pos.x + Math.cos(angle) * 1.6D;
            double z = pos.z + Math.sin(angle) * 1.6D;
            level.sendParticles(
                    ParticleTypes.SOUL_FIRE_FLAME,
                    x,
                    ringY,
                    z,
                    1,
                    0.0D,
                    0.05D,
                    0.0D,
                    0.03D
            );
        }

        // Colunas de energia agressivas
        column(level, pos, 2.2D, ParticleTypes.END_ROD, 10);
        // A second, shorter and sparser column: 8 witch particles over 1.8 blocks, following the
        // 10 end-rod particles over 2.2 blocks.
        column(level, pos, 1.8D, ParticleTypes.WITCH, 8);
    }

    private static void victimSound(ServerLevel level, Vec3 pos) {
        // Passing null as the player sends each of the three overlapping sounds to every nearby
        // player, victim position included.
        level.playSound(
                null,
                pos.x,
                pos.y,
                pos.z,
                SoundEvents.GENERIC_EXPLODE,
                SoundSource.PLAYERS,
                0.85F,
                0.72F
        );
        level.playSound(
                null,
                pos.x,
                pos.y,
                pos.z,
                SoundEvents.WITHER_DEATH,
                SoundSource.PLAYERS,
                0.55F,
                1.35F
        );
        level.playSound(
                null,
                pos.x,
                pos.y,
                pos.z,
                SoundEvents.PORTAL_TRIGGER,
                SoundSource.PLAYERS,
                0.7F,
                0.45F
        );
    }

    private static void column(
            ServerLevel level,
            Vec3 base,
            double height,
            ParticleOptions particle,
            int count
    ) {
        // Uses the level's random source to jitter each particle by up to ±0.175 blocks on x and
        // z.
        RandomSource random = level.getRandom();
        for (int i = 0; i < count; i++) {
            // t spreads particles evenly from base to top. For example, count 10 places them at 0,
            // 1/9, …, 1 of the height, and a count of 1 puts the single particle at half height.
            double t = count <= 1 ? 0.5D : (double) i / (count - 1);
            double y = base.y + height * t;
            level.sendParticles(
                    particle,
                    base.x + (random.nextDouble() - 0.5D) * 0.35D,
                    y,
                    base.z + (random.nextDouble() - 0.5D) * 0.35D,
                    1,
                    0.0D,
                    0.03D,
                    0.0D,
                    0.02D
            );
        }
    }

    private static MonarchDomainFxSettings settingsFor(ServerPlayer caster) {
        if (caster == null) {
            return MonarchDomainFxSettings.DEFAULT;
        }
        try {
            var power = ClassPowerCache.activePower(caster);
            // With no active power there is no aura to look up, so the defaults apply.
            if (power == null) {
                return MonarchDomainFxSettings.DEFAULT;
            }
            String classKey = ClassPowerCache.activeClassKey(caster);
            var custom = AuraCustomizationStore.load(
                    caster.getUUID(),
                    power.aura(),
                    classKey
            );
            return custom.dominioFx();
        } catch (SQLException ignored) {
            return MonarchDomainFxSettings.DEFAULT;
        }
    }
}
