/*
 * Draws class-ability particles and sounds on the server. Every requested particle count passes
 * through count, which scales it by DENSITY with a floor of one, so callers pass full "raw" counts
 * and get about a third of them. burst, ring, column and beam are the drawing primitives.
 * casterPulse and impact choose particles per Theme and combine those primitives, and casterPulse
 * also plays a theme-specific sound at a theme-specific pitch.
 */
package br.com.torsania.truperpg.playerclass;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.phys.Vec3;

/** FX leve (menos partículas) + som discreto. */
public final class ClassAbilityFx {

	private static final float DENSITY = 0.32f;
	private static final double BURST_SPREAD = 0.22D;
	private static final double BEAM_SPREAD = 0.04D;

	public enum Theme {
		FIRE,
		LIGHTNING,
		ARCANE,
		HOLY,
		SHADOW,
		NATURE,
		POISON,
		INFERNAL,
		ABYSS,
		PHYSICAL,
		HEAL,
		WIND,
		BLOOD
	}

	private ClassAbilityFx() {
	}

	/**
	 * Example: raw 10 gives round(3.2) = 3, raw 14 gives round(4.48) = 4, and raw 1 gives
	 * round(0.32) = 0, which is raised to 1. The result is always at least 1.
	 */
	private static int count(int raw) {
		return Math.max(1, Math.round(raw * DENSITY));
	}

	/**
	 * Particles start 0.2 blocks above the player's feet instead of at ground level.
	 */
	private static Vec3 casterOrigin(ServerPlayer player) {
		return player.position().add(0.0D, 0.2D, 0.0D);
	}

	/**
	 * Uses a default particle speed of 0.04.
	 */
	public static void burst(ServerLevel level, Vec3 pos, ParticleOptions particle, int rawCount) {
		burst(level, pos, particle, rawCount, 0.04D);
	}

	public static void burst(ServerLevel level, Vec3 pos, ParticleOptions particle, int rawCount, double speed) {
		int amount = count(rawCount);
		if (amount <= 0) {
			return;
		}
		// With a count above zero, sendParticles scatters the particles around pos, with a spread
		// of 0.22 horizontally and 0.18 vertically.
		level.sendParticles(particle, pos.x, pos.y, pos.z, amount, 0.22D, 0.18D, 0.22D, speed);
	}

	public static void ring(ServerLevel level, Vec3 center, double radius, ParticleOptions particle, int rawPoints) {
		// The ring is drawn at the center's own height, with speed 0.02.
		ring(level, center, radius, center.y, particle, rawPoints, 0.02D);
	}

	public static void ring(ServerLevel level, Vec3 center, double radius, double y, ParticleOptions particle, int rawPoints, double speed) {
		int points = count(rawPoints);
		if (points <= 0) {
			return;
		}
		// Adding game time * 0.12 rad makes rings drawn on later ticks appear to rotate. Example:
		// raw 8 gives round(2.56) = 3 points, spaced 120° apart.
		long spin = level.getGameTime();
		for (int i = 0; i < points; i++) {
			double angle = (Math.PI * 2.0D * i / points) + (spin * 0.12D);
			double x = center.x + Math.cos(angle) * radius;
			double z = center.z + Math.sin(angle) * radius;
			// One particle per point, with only a small vertical jitter, keeps the circle's shape
			// sharp.
			level.sendParticles(particle, x, y, z, 1, 0.0D, 0.03D, 0.0D, speed);
		}
	}

	/** Coluna curta (cura / torre). */
	public static void column(ServerLevel level, Vec3 base, double height, ParticleOptions particle, int rawCount) {
		int amount = count(rawCount);
		if (amount <= 0) {
			return;
		}
		RandomSource random = level.getRandom();
		for (int i = 0; i < amount; i++) {
			// t runs evenly from 0 to 1, and a single particle sits at mid-height. Example: raw 6
			// gives 2 particles, one at the base and one at the top.
			double t = amount <= 1 ? 0.5D : (double) i / (double) (amount - 1);
			double y = base.y + height * t;
			// The random horizontal jitter is at most ±0.1 blocks, so the column stays thin.
			level.sendParticles(particle, base.x + (random.nextDouble() - 0.5D) * 0.2D, y, base.z + (random.nextDouble() - 0.5D) * 0.2D, 1, 0.0D, 0.02D, 0.0D, 0.01D);
		}
	}

	/** Linha de feixe (raios). */
	public static void beam(ServerLevel level, Vec3 from, Vec3 to, ParticleOptions particle, int rawSteps) {
		// At least 3 steps, and the loop is inclusive, so steps + 1 particles cover both
		// endpoints. Example: raw 20 gives count 6, which gives 7 particles.
		int steps = Math.max(3, count(rawSteps));
		for (int i = 0; i <= steps; i++) {
			double t = (double) i / (double) steps;
			Vec3 point = from.lerp(to, t);
			level.sendParticles(particle, point.x, point.y, point.z, 1, 0.04D, 0.04D, 0.04D, 0.005D);
		}
	}

	/** Pulso no conjurador (buff / cura / cast). */
	public static void casterPulse(ServerPlayer player, ServerLevel level, Theme theme) {
		Vec3 origin = casterOrigin(player);
		// Each of the 13 themes is covered. Paired themes share visuals, and ARCANE reuses
		// LIGHTNING's spark at a lower speed.
		switch (theme) {
			case FIRE, INFERNAL -> burst(level, origin, ParticleTypes.FLAME, 10, 0.03D);
			case LIGHTNING -> burst(level, origin, ParticleTypes.ELECTRIC_SPARK, 8, 0.05D);
			case ARCANE -> burst(level, origin, ParticleTypes.ELECTRIC_SPARK, 8, 0.04D);
			case HOLY, HEAL -> burst(level, origin, ParticleTypes.GLOW, 6, 0.03D);
			case SHADOW, ABYSS -> burst(level, origin, ParticleTypes.SMOKE, 8, 0.03D);
			case NATURE -> burst(level, origin, ParticleTypes.HAPPY_VILLAGER, 6, 0.03D);
			case POISON, BLOOD -> burst(level, origin, ParticleTypes.CRIMSON_SPORE, 8, 0.03D);
			case PHYSICAL -> burst(level, origin, ParticleTypes.CRIT, 8, 0.05D);
			case WIND -> burst(level, origin, ParticleTypes.CLOUD, 8, 0.05D);
		}
		play(level, player, castSound(theme), 0.75F, pitch(theme));
	}

	/** Impacto em posição (dano / área). */
	public static void impact(ServerLevel level, Vec3 pos, Theme theme, float power) {
		// The impact ring widens with power; for example, power 10 gives 1.2 + 0.8 = 2.0 blocks.
		double radius = 1.2D + power * 0.08D;
		switch (theme) {
			case FIRE, INFERNAL -> {
				burst(level, pos, ParticleTypes.FLAME, 14, 0.06D);
				ring(level, pos, radius, ParticleTypes.SMOKE, 8);
			}
			case LIGHTNING -> {
				burst(level, pos, ParticleTypes.ELECTRIC_SPARK, 12, 0.07D);
				column(level, pos, 1.8D, ParticleTypes.END_ROD, 6);
			}
			case ARCANE -> {
				burst(level, pos, ParticleTypes.WITCH, 10, 0.05D);
				ring(level, pos, radius, ParticleTypes.ENCHANT, 6);
			}
			case HOLY, HEAL -> {
				burst(level, pos, ParticleTypes.END_ROD, 10, 0.05D);
				burst(level, pos, ParticleTypes.HEART, 3, 0.02D);
			}
			case SHADOW, ABYSS -> {
				burst(level, pos, ParticleTypes.SOUL, 10, 0.05D);
				ring(level, pos, radius, ParticleTypes.SMOKE, 6);
			}
			case NATURE -> {
				burst(level, pos, ParticleTypes.HAPPY_VILLAGER, 10, 0.04D);
				ring(level, pos, radius, ParticleTypes.COMPOSTER, 6);
			}
			case POISON, BLOOD -> {
				burst(level, pos, ParticleTypes.SMOKE, 10, 0.05D);
				burst(level, pos, ParticleTypes.CRIMSON_SPORE, 8, 0.04D);
			}
			case PHYSICAL -> {
				burst(level, pos, ParticleTypes.CRIT, 10, 0.06D);
				ring(level, pos, radius, ParticleTypes.CLOUD, 6);
			}
			case WIND -> {
				burst(level, pos, ParticleTypes.CLOUD, 12, 0.06D);
				// The wind ring is 0.2 blocks wider than the other rings.
				ring(level, pos, radius + 0.2D, ParticleTypes.GUST, 6);
			}
		}
	}

	/** Som curto no jogador (audível por perto). */
	public static void play(ServerLevel level, ServerPlayer player, SoundEvent sound, float volume, float pitch) {
		// A null player means no listener is excluded, so the caster hears the sound too. The
		// sound comes from the caster's block position.
		level.playSound(null, player.blockPosition(), sound, SoundSource.PLAYERS, volume, pitch);
	}

	private static SoundEvent castSound(Theme theme) {
		return switch (theme) {
			case FIRE, INFERNAL -> SoundEvents.BLAZE_SHOOT;
			case LIGHTNING -> SoundEvents.LIGHTNING_BOLT_THUNDER;
			case ARCANE -> SoundEvents.EVOKER_CAST_SPELL;
			case HOLY, HEAL -> SoundEvents.BEACON_ACTIVATE;
			case SHADOW, ABYSS -> SoundEvents.PORTAL_TRIGGER;
			case NATURE -> SoundEvents.BONE_MEAL_USE;
			case POISON, BLOOD -> SoundEvents.WITHER_SHOOT;
			case PHYSICAL -> SoundEvents.PLAYER_ATTACK_SWEEP;
			// WIND_CHARGE_BURST is a holder, so value() gets the SoundEvent itself.
			case WIND -> SoundEvents.WIND_CHARGE_BURST.value();
		};
	}

	private static float pitch(Theme theme) {
		return switch (theme) {
			case LIGHTNING -> 1.25F;
			case HOLY, HEAL -> 1.35F;
			case NATURE -> 1.15F;
			case ARCANE -> 1.1F;
			case POISON, BLOOD -> 1.2F;
			case PHYSICAL -> 1.05F;
			case FIRE, INFERNAL -> 0.95F;
			case SHADOW, ABYSS -> 0.75F;
			case WIND -> 1.0F;
		};
	}
}
