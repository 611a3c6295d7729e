/*
 * Static NeoForge event listeners that enforce per-world settings, looked up in
 * WorldRegistryService by the dimension key of the relevant level. Each handler turns that key
 * into optional TrupeWorldProperties and does nothing when the dimension has no registered entry,
 * so unregistered dimensions keep vanilla behaviour. The world settings applied here are the
 * player limit on entering, the respawn destination, PvP, mob spawning and weather. A separate
 * periodic tick check fixes stale build abilities whatever the world. Actual teleports and the
 * applying of world rules are handed to WorldJoinSpawnService and WorldTeleportService.
 */
package br.com.torsania.truperpg.world;

import br.com.torsania.truperpg.TrupeNotify;

import java.util.Optional;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Mob;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.living.FinalizeSpawnEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.level.LevelEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/**
 * Holds only static listeners, so it is meant to be registered on the event bus as a class; the
 * private constructor prevents instances.
 */
public final class WorldAccessHandler {

    private WorldAccessHandler() {
    }

    @SubscribeEvent
    public static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        // Login sends the player to the join spawn first, then applies the rules of whatever world
        // that teleport left them in.
        if (event.getEntity() instanceof ServerPlayer player) {
            // Without a server there is no executor to hand the work to, so the login is ignored.
            if (player.level().getServer() == null) {
                return;
            }
            player.level().getServer().execute(() -> {
                WorldJoinSpawnService.teleportToJoinSpawn(player, false);
                applyRulesForCurrentWorld(player);
            });
        }
    }

    @SubscribeEvent
    public static void onChangedDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        // Unlike login and respawn, this runs its checks directly inside the event.
        if (event.getEntity() instanceof ServerPlayer player) {
            String worldKey = WorldRegistryService.dimensionKey(player.level());
            Optional<TrupeWorldProperties> propsOpt = WorldRegistryService.get().findWorld(worldKey);
            if (propsOpt.isEmpty()) {
                return;
            }
            TrupeWorldProperties props = propsOpt.get();
            // A limit of zero or less means unlimited, and players who can manage worlds bypass
            // the limit.
            if (props.playerLimit() > 0 && !WorldPermissions.canManageWorlds(player)) {
                // The count excludes the arriving player, who already stands in the new level.
                // With a limit of 5 and five others present, 5 >= 5, so the player is notified and
                // sent back to the join spawn.
                long playersInWorld = player.level().getServer().getPlayerList().getPlayers().stream()
                    .filter(p -> WorldRegistryService.dimensionKey(p.level()).equals(worldKey) && p != player)
                    .count();
                if (playersInWorld >= props.playerLimit()) {
                    TrupeNotify.actionBar(player, Component.translatable("truperpg.world.full").getString());
                    WorldJoinSpawnService.teleportToJoinSpawn(player, true);
                    return;
                }
            }
            // World rules are only applied when the player was allowed to stay.
            WorldTeleportService.applyWorldRules(player, worldKey);
        }
    }

    @SubscribeEvent
    public static void onRespawn(PlayerEvent.PlayerRespawnEvent event) {
        // The respawn target comes from the world the player is in when the task runs; a blank or
        // missing respawnWorld, or a string WorldDestination cannot parse, leaves the vanilla
        // respawn untouched.
        if (event.getEntity() instanceof ServerPlayer player) {
            if (player.level().getServer() == null) {
                return;
            }
            player.level().getServer().execute(() -> {
                WorldRegistryService registry = WorldRegistryService.get();
                registry.findWorld(WorldRegistryService.dimensionKey(player.level())).ifPresent(props -> {
                    String respawn = props.respawnWorld();
                    if (respawn != null && !respawn.isBlank()) {
                        WorldDestination.parse(player.level().getServer(), registry, respawn)
                            .ifPresent(d -> WorldTeleportService.teleport(player, d, false));
                    }
                });
            });
        }
    }

    /**
     * Cancels melee attacks between two players at high priority, before normal-priority
     * listeners, when the attacker's world has PvP off, and tells the attacker why.
     */
    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onPvpAttack(AttackEntityEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer attacker)) {
            return;
        }
        if (!(event.getTarget() instanceof ServerPlayer)) {
            return;
        }
        String worldKey = WorldRegistryService.dimensionKey(attacker.level());
        Optional<TrupeWorldProperties> propsOpt = WorldRegistryService.get().findWorld(worldKey);
        if (propsOpt.isPresent() && !propsOpt.get().pvp()) {
            event.setCanceled(true);
            TrupeNotify.actionBar(attacker, Component.translatable("truperpg.world.pvp_disabled").getString());
        }
    }

    /**
     * Second guard that covers any damage whose source entity is a player; the world is judged by
     * the attacker's level, and no message is sent here.
     */
    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onPvpDamage(LivingIncomingDamageEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer victim)) {
            return;
        }
        if (!(event.getSource().getEntity() instanceof ServerPlayer attacker)) {
            return;
        }
        String worldKey = WorldRegistryService.dimensionKey(attacker.level());
        Optional<TrupeWorldProperties> propsOpt = WorldRegistryService.get().findWorld(worldKey);
        if (propsOpt.isPresent() && !propsOpt.get().pvp()) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent(priority = EventPriority.NORMAL)
    public static void onMobSpawn(FinalizeSpawnEvent event) {
        if (!(event.getLevel() instanceof ServerLevel level)) {
            return;
        }
        String worldKey = WorldRegistryService.dimensionKey(level);
        Optional<TrupeWorldProperties> propsOpt = WorldRegistryService.get().findWorld(worldKey);
        // Only Mob entities are blocked; other entities passing through finalize spawn still
        // appear, and each blocked spawn is logged.
        if (propsOpt.isPresent() && !propsOpt.get().mobSpawning() && event.getEntity() instanceof Mob) {
            event.setSpawnCancelled(true);
            MobSpawnDiagnostics.logFinalizeSpawn(event, "WorldAccessHandler.mobSpawning=false", true);
        }
    }

    @SubscribeEvent
    public static void onPlayerTickAbilities(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        // Runs once every 40 ticks per player rather than every tick.
        if (player.tickCount % 40 != 0) {
            return;
        }
        // Corrige PlayerAbilities de construção desatualizadas e atualiza o cliente.
        if (player.isCreative()) {
            if (!player.getAbilities().mayBuild || !player.getAbilities().instabuild) {
                WorldTeleportService.refreshBuildAbilities(player);
                // onUpdateAbilities sends the corrected abilities to the client.
                player.onUpdateAbilities();
            }
        } else if (!player.isSpectator() && !player.isCreative() && !player.getAbilities().mayBuild) {
            WorldTeleportService.refreshBuildAbilities(player);
            player.onUpdateAbilities();
        }
    }

    @SubscribeEvent
    public static void onWeatherChange(LevelEvent.Load event) {
        if (!(event.getLevel() instanceof ServerLevel level)) {
            return;
        }
        enforceWeather(level);
    }

    /**
     * Public so weather can also be enforced from outside this class; called here once per level
     * load.
     */
    public static void enforceWeather(ServerLevel level) {
        String worldKey = WorldRegistryService.dimensionKey(level);
        Optional<TrupeWorldProperties> propsOpt = WorldRegistryService.get().findWorld(worldKey);
        if (propsOpt.isPresent() && !propsOpt.get().allowWeather()) {
            level.resetWeatherCycle();
        }
    }

    /**
     * Shared by login once the join-spawn teleport has finished.
     */
    private static void applyRulesForCurrentWorld(ServerPlayer player) {
        String worldKey = WorldRegistryService.dimensionKey(player.level());
        WorldTeleportService.applyWorldRules(player, worldKey);
    }
}
