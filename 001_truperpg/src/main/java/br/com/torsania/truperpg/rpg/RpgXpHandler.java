/*
 * Listens for NeoForge events and turns mob kills and block breaks by non-creative server players
 * into RPG XP grants scaled by an evolution multiplier. The player lifecycle events flush queued
 * XP and clear applied stat modifiers on logout, and resync stats on respawn and clone. The
 * methods are instance methods, so an instance must be registered on the event bus.
 */
package br.com.torsania.truperpg.rpg;

import br.com.torsania.truperpg.evolution.EvolutionAttributeApplier;
import br.com.torsania.truperpg.evolution.EvolutionBonusReader;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.level.BlockDropsEvent;

public final class RpgXpHandler {

	@SubscribeEvent
	public void onMobKill(LivingDeathEvent event) {
		if (!RpgConfig.enabled()) {
			return;
		}
		LivingEntity victim = event.getEntity();
		// Deaths of players never award XP, whoever caused them.
		if (victim instanceof Player) {
			return;
		}

		Player attacker = null;
		DamageSource source = event.getSource();
		// The causing entity, such as the shooter of a projectile, is checked first, and the
		// direct entity is the fallback.
		if (source.getEntity() instanceof Player player) {
			attacker = player;
		} else if (source.getDirectEntity() instanceof Player player) {
			attacker = player;
		}

		// Attackers that are not server players, and players in creative mode, get nothing.
		if (!(attacker instanceof ServerPlayer player) || player.isCreative()) {
			return;
		}

		int xp = RpgConfig.xpMob();
		if (xp > 0) {
			// The scaled value is rounded and floored at 1, so a positive base never rounds away;
			// with base 10 and multiplier 1.25 the result is 13, and with base 10 and multiplier
			// 0.01 it is 1.
			xp = Math.max(1, Math.round(xp * EvolutionBonusReader.experienceMultiplier(player)));
			RpgService.grantXpAsync(player, xp);
		}
	}

	@SubscribeEvent
	public void onBlockDrops(BlockDropsEvent event) {
		if (!RpgConfig.enabled()) {
			return;
		}
		if (!(event.getBreaker() instanceof ServerPlayer player) || player.isCreative()) {
			return;
		}
		// Each block break uses the same scaling and minimum of 1 as mob kills.
		int xp = RpgConfig.xpBlock();
		if (xp > 0) {
			xp = Math.max(1, Math.round(xp * EvolutionBonusReader.experienceMultiplier(player)));
			RpgService.grantXpAsync(player, xp);
		}
	}

	/** Garante envio do XP acumulado antes do jogador sair do servidor. */
	@SubscribeEvent
	public void onPlayerLogout(PlayerEvent.PlayerLoggedOutEvent event) {
		if (event.getEntity() instanceof ServerPlayer player) {
			// The flush of pending XP is queued before the stat modifiers are cleared.
			RpgXpBuffer.flushNow(player);
			RpgStatApplier.clear(player);
			EvolutionAttributeApplier.clearAll(player);
		}
	}

	@SubscribeEvent
	public void onPlayerRespawn(PlayerEvent.PlayerRespawnEvent event) {
		if (event.getEntity() instanceof ServerPlayer player) {
			RpgService.syncPlayerStats(player);
		}
	}

	@SubscribeEvent
	public void onPlayerClone(PlayerEvent.Clone event) {
		if (event.getEntity() instanceof ServerPlayer player) {
			// Clone hands over the new player entity, and that entity is the one whose stats get
			// resynced.
			RpgService.syncPlayerStats(player);
		}
	}
}
