/*
 * Keeps a set of players whose Monarch domain power is engaged and, every tenth server tick,
 * sweeps around each of them. Membership is decided by shouldDomainTick, both from
 * refreshActiveState and again inside the tick loop. A sweep plays an ambient pulse, announces the
 * cinematic to players newly within the cinematic radius, then strikes living entities newly
 * within the kill radius. Per-caster sets of UUIDs seen on the previous sweep make each entity
 * trigger on entry rather than on every sweep.
 */
package br.com.torsania.truperpg.playerclass;

import br.com.torsania.truperpg.combat.CombatSafety;
import br.com.torsania.truperpg.moblevel.MobLevelBossCatalog;
import br.com.torsania.truperpg.rpg.PlayerRpgRowCache;

import com.google.gson.JsonObject;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * Dominio do Monarca: a cada varredura mata as entidades que entram no raio do dominio
 * e dispara a cinematica para os jogadores que entram no raio cinematico.
 */
public final class MonarchDomainHandler {
	/**
	 * Passed through CombatSafety.sanitizeDamage before use, so the damage actually dealt is
	 * whatever that method returns for this value.
	 */
	private static final float DOMAIN_KILL_DAMAGE = 1_000_000f;
	private static final int TICK_INTERVAL = 10; // meio segundo
	/**
	 * Caps new victims per caster per sweep; any entity reached after the cap, even one already
	 * seen, is left out of the seen set and so counts as newly entered on a later sweep.
	 */
	private static final int MAX_KILLS_PER_SWEEP = 8;
	/**
	 * Measured in wall-clock milliseconds by a background executor, not in server ticks.
	 */
	private static final int PLAYER_KILL_DELAY_MS = 1400;

	/**
	 * Concurrent key set, so the tick loop can remove entries while iterating it; an empty set
	 * lets onServerTick skip all work.
	 */
	private static final Set<UUID> activePlayers = ConcurrentHashMap.newKeySet();
	/**
	 * Caster UUID to the UUIDs of entities inside the kill zone on the last sweep; always removed
	 * together with the caster's activePlayers entry.
	 */
	private static final Map<UUID, Set<UUID>> insideDomain = new ConcurrentHashMap<>();
	/**
	 * Caster UUID to the UUIDs of players inside the cinematic radius on the last sweep.
	 */
	private static final Map<UUID, Set<UUID>> insideCinematic = new ConcurrentHashMap<>();

	private MonarchDomainHandler() {
	}

	/**
	 * Dropping a player also forgets both seen sets, so on reactivation everything already in
	 * range counts as newly entered.
	 */
	public static void refreshActiveState(ServerPlayer player) {
		if (player == null) {
			return;
		}
		UUID id = player.getUUID();
		if (shouldDomainTick(player)) {
			activePlayers.add(id);
		} else {
			activePlayers.remove(id);
			insideDomain.remove(id);
			insideCinematic.remove(id);
		}
	}

	public static void clearActive(UUID uuid) {
		if (uuid != null) {
			activePlayers.remove(uuid);
			insideDomain.remove(uuid);
			insideCinematic.remove(uuid);
		}
	}

	@SubscribeEvent
	public static void onPlayerLogout(PlayerEvent.PlayerLoggedOutEvent event) {
		if (event.getEntity() instanceof ServerPlayer player) {
			clearActive(player.getUUID());
			ClassAbilitySelectionService.clear(player);
		}
	}

	@SubscribeEvent
	public static void onServerTick(ServerTickEvent.Post event) {
		if (activePlayers.isEmpty()) {
			return;
		}
		// With TICK_INTERVAL 10 only ticks 0, 10, 20 and so on run a sweep.
		if (event.getServer().getTickCount() % TICK_INTERVAL != 0) {
			return;
		}
		PlayerList playerList = event.getServer().getPlayerList();
		for (UUID uuid : activePlayers) {
			ServerPlayer player = playerList.getPlayer(uuid);
			// Casters no longer in the player list are pruned with their seen sets.
			if (player == null) {
				activePlayers.remove(uuid);
				insideDomain.remove(uuid);
				insideCinematic.remove(uuid);
				continue;
			}
			if (!shouldDomainTick(player)) {
				activePlayers.remove(uuid);
				insideDomain.remove(uuid);
				insideCinematic.remove(uuid);
				continue;
			}
			sweepDomain(player);
		}
	}

	/**
	 * Every check must pass: alive and not spectating, a cached RPG row, eligibility from that
	 * row, ownership of the power, and the power engaged; a missing row returns false.
	 */
	private static boolean shouldDomainTick(ServerPlayer player) {
		if (player != null && player.isAlive() && !player.isSpectator()) {
			JsonObject row = PlayerRpgRowCache.get(player.getUUID());
			if (row == null) {
				return false;
			}
			if (!ClassPurchasablePowerCatalog.eligibleForDominio(row)) {
				return false;
			}
			if (!ClassPurchasedPowerStore.owns(row, "dominio_monarca")) {
				return false;
			} else {
				return ClassAbilityEnabledService.isEngaged(player, "dominio_monarca");
			}
		} else {
			return false;
		}
	}

	private static void sweepDomain(ServerPlayer player) {
		ClassPurchasablePowerCatalog.Definition def = ClassPurchasablePowerCatalog.dominioMonarca();
		ServerLevel level = player.level();
		Vec3 center = player.position();
		double killRadius = def.passiveRadius();
		double cinematicRadius = def.cinematicRadius();
		UUID playerId = player.getUUID();

		// The audience sweep runs before the kill sweep, so players entering both radii on one
		// sweep get the cinematic first.
		MonarchDomainFx.ambientDomainPulse(level, player, killRadius);
		sweepCinematicAudience(level, player, center, cinematicRadius, playerId);
		sweepKillZone(player, center, killRadius, playerId);
	}

	private static void sweepCinematicAudience(ServerLevel level, ServerPlayer player, Vec3 center, double radius,
			UUID playerId) {
		// A non-positive radius disables the audience sweep and leaves its seen set untouched; the
		// kill zone has no such check.
		if (radius <= 0) {
			return;
		}
		// A cube, not a sphere: with radius 8 a corner lies about 13.9 blocks from the caster.
		AABB area = new AABB(center, center).inflate(radius);
		Set<UUID> previous = insideCinematic.computeIfAbsent(playerId, k -> new HashSet<>());
		Set<UUID> next = new HashSet<>();
		for (ServerPlayer other : level.getEntitiesOfClass(ServerPlayer.class, area,
				p -> canSeeCinematic(player, p))) {
			UUID otherId = other.getUUID();
			next.add(otherId);
			if (!previous.contains(otherId)) {
				MonarchDomainFx.onCinematicAudienceEntered(player, other);
			}
		}
		// Contents are replaced in place so the map keeps the same set; players who left are
		// forgotten and trigger again if they return.
		previous.clear();
		previous.addAll(next);
	}

	private static void sweepKillZone(ServerPlayer player, Vec3 center, double radius, UUID playerId) {
		ServerLevel level = player.level();
		AABB area = new AABB(center, center).inflate(radius);
		DamageSource source = player.damageSources().magic();

		Set<UUID> previous = insideDomain.computeIfAbsent(playerId, k -> new HashSet<>());
		Set<UUID> next = new HashSet<>();
		int kills = 0;

		for (LivingEntity entity : level.getEntitiesOfClass(LivingEntity.class, area,
				e -> canDomainKill(player, e, playerId))) {
			if (kills >= MAX_KILLS_PER_SWEEP) {
				break;
			}
			UUID entityId = entity.getUUID();
			next.add(entityId);
			if (!previous.contains(entityId)) {
				executeDomainVictim(level, player, entity, source);
				kills++;
			}
		}

		previous.clear();
		previous.addAll(next);
	}

	/**
	 * The caster, dead players, spectators and creative players never see the cinematic.
	 */
	private static boolean canSeeCinematic(ServerPlayer caster, ServerPlayer candidate) {
		if (candidate == caster) {
			return false;
		} else if (candidate.isAlive() && !candidate.isSpectator()) {
			return !candidate.isCreative();
		} else {
			return false;
		}
	}

	private static void executeDomainVictim(ServerLevel level, ServerPlayer caster, LivingEntity entity,
			DamageSource source) {
		MonarchDomainFx.onVictimEntered(level, caster, entity);
		// Other players are hurt after PLAYER_KILL_DELAY_MS; every other entity is hurt at once.
		if (entity instanceof ServerPlayer victim && victim != caster) {
			schedulePlayerKill(level.getServer(), victim, source, PLAYER_KILL_DELAY_MS);
		} else {
			domainKill(entity, source);
		}
	}

	/** Aplica morte ao player apos o atraso indicado, na thread do servidor. */
	private static void schedulePlayerKill(MinecraftServer server, ServerPlayer victim, DamageSource source,
			int delayMs) {
		if (server != null && victim != null) {
			// The delayed executor only waits and hands the work to server.execute, so the hurt
			// call runs on the server thread.
			CompletableFuture.delayedExecutor(delayMs, TimeUnit.MILLISECONDS)
					.execute(() -> server.execute(() -> {
						// Rechecked because the victim may have died or left during the delay.
						if (!victim.isAlive() || victim.hasDisconnected()) {
							return;
						}
						domainKill(victim, source);
					}));
		} else {
			return;
		}
	}

	private static void domainKill(LivingEntity entity, DamageSource source) {
		if (entity.isAlive() && !entity.isRemoved()) {
			float damage = CombatSafety.sanitizeDamage(DOMAIN_KILL_DAMAGE);
			// When entry into the damage chain is refused the hit is skipped; once entered,
			// exitDamageChain runs in finally even if hurt throws.
			if (!CombatSafety.enterDamageChain()) {
				return;
			} else {
				try {
					entity.hurt(source, damage);
				} finally {
					CombatSafety.exitDamageChain();
				}
			}
		}
	}

	/**
	 * Excludes the caster, dead or removed entities, invulnerable ones, bosses, mobs summoned by
	 * the caster, creative or spectator players, and players for whom DeadPathImpenetrableHandler
	 * reports active.
	 */
	private static boolean canDomainKill(ServerPlayer caster, LivingEntity entity, UUID casterId) {
		if (entity == caster) {
			return false;
		} else if (entity.isAlive() && !entity.isRemoved()) {
			if (entity.isInvulnerable()) {
				return false;
			} else if (entity instanceof Mob mob && MobLevelBossCatalog.isBoss(mob)) {
				return false;
			} else if (SummonedMobHelper.isSummonedBy(entity, casterId)) {
				return false;
			} else if (entity instanceof Player p && (p.isCreative() || p.isSpectator())) {
				return false;
			} else {
				return entity instanceof ServerPlayer p && DeadPathImpenetrableHandler.isActive(p) ? false : true;
			}
		} else {
			return false;
		}
	}
}
