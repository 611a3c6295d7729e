/*
 * Enforces region flags by listening to NeoForge events and cancelling or trimming them when
 * RegionService reports that a region at the relevant position denies the flag, then tells the
 * player through the action bar. Block breaking is handled in two passes: HIGH-priority listeners
 * cancel and notify, and LOWEST-priority listeners that also receive cancelled events clear the
 * cancellation again for bypassing players or allowed positions, overriding earlier listeners. A
 * stick with a custom name, held by a region manager, routes left and right clicks into
 * RegionSelectionService as the two selection corners. Static per-player maps hold the last block
 * position and dimension for entry/exit checks, plus which players were sent a weather or time
 * override, and logout clears all four.
 */
package br.com.torsania.truperpg.region;

import br.com.torsania.truperpg.TrupeNotify;
import br.com.torsania.truperpg.TrupeRpg;
import br.com.torsania.truperpg.world.MobSpawnDiagnostics;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundGameEventPacket;
import net.minecraft.network.protocol.game.ClientboundSetTimePacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.TriState;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.entity.EnderChestBlockEntity;
import net.minecraft.world.level.block.entity.RandomizableContainerBlockEntity;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.ICancellableEvent;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.item.ItemTossEvent;
import net.neoforged.neoforge.event.entity.living.FinalizeSpawnEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent;
import net.neoforged.neoforge.event.entity.player.ItemEntityPickupEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.level.ExplosionEvent;
import net.neoforged.neoforge.event.level.block.BreakBlockEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/**
 * Camada de proteção de regiões.
 */
public final class RegionProtectionHandler {

    private RegionProtectionHandler() {
    }

    /**
     * The cheap item checks run before the permission lookup. Any custom name counts, and the
     * stick only acts as a wand for players who pass canManageRegions.
     */
    private static boolean holdsWand(ServerPlayer player) {
        ItemStack stack = player.getMainHandItem();
        return !stack.isEmpty()
                && stack.is(Items.STICK)
                && stack.get(DataComponents.CUSTOM_NAME) != null
                && RegionPermissions.canManageRegions(player.createCommandSourceStack());
    }

    /**
     * Bypass comes either from operator status or from a per-UUID bypass held by RegionService.
     */
    private static boolean canBypassPlayer(ServerPlayer player) {
        return RegionPermissions.canBypass(player)
                || RegionService.get().hasBypass(player.getUUID());
    }

    /**
     * Only clears a cancellation that is already there, which undoes a cancel made by a
     * higher-priority listener for a bypassing player.
     */
    private static void allowBreakForBypass(ServerPlayer player, ICancellableEvent event) {
        if (canBypassPlayer(player) && event.isCanceled()) {
            event.setCanceled(false);
        }
    }

    /**
     * Clears the cancellation without checking whether one exists, whenever the player bypasses or
     * BLOCK_BREAK is allowed at the position.
     */
    private static void allowBreakWhenPermitted(ServerPlayer player, BlockPos pos, ICancellableEvent event) {
        if (canBypassPlayer(player) || RegionService.get().allows(player, pos, RegionFlag.BLOCK_BREAK)) {
            event.setCanceled(false);
        }
    }

    /**
     * Runs last, so a left click denied elsewhere becomes possible again if this player may break
     * at that block.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST, receiveCanceled = true)
    public static void onLeftClickUncancel(PlayerInteractEvent.LeftClickBlock event) {
        // The wand's click only sets pos1, so it stays cancelled.
        if (!(event.getEntity() instanceof ServerPlayer player) || holdsWand(player)) {
            return;
        }
        allowBreakWhenPermitted(player, event.getPos(), event);
    }

    @SubscribeEvent(priority = EventPriority.LOWEST, receiveCanceled = true)
    public static void onBreakSpeedUncancel(PlayerEvent.BreakSpeed event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        if (event.getPosition().isEmpty()) {
            return;
        }
        allowBreakWhenPermitted(player, event.getPosition().get(), event);
    }

    @SubscribeEvent(priority = EventPriority.LOWEST, receiveCanceled = true)
    public static void onBreakBlockUncancel(BreakBlockEvent event) {
        if (!(event.getPlayer() instanceof ServerPlayer player)) {
            return;
        }
        allowBreakWhenPermitted(player, event.getPos(), event);
    }

    /**
     * Bypassing players skip the region lookup. Any exception is logged with its message only, and
     * the event then keeps whatever cancel state it already had.
     */
    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onBreakBlock(BreakBlockEvent event) {
        if (!(event.getPlayer() instanceof ServerPlayer player)) {
            return;
        }
        if (canBypassPlayer(player)) {
            allowBreakForBypass(player, event);
            return;
        }
        try {
            String region = RegionService.get().denyingRegionName(player, event.getPos(), RegionFlag.BLOCK_BREAK);
            if (region != null) {
                event.setCanceled(true);
                deny(player, region);
            }
        } catch (Exception e) {
            TrupeRpg.LOGGER.error("Erro em onBreakBlock: {}", e.getMessage());
        }
    }

    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onPlaceBlock(BlockEvent.EntityPlaceEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        String region = RegionService.get().denyingRegionName(player, event.getPos(), RegionFlag.BLOCK_PLACE);
        if (region != null) {
            event.setCanceled(true);
            deny(player, region);
        }
    }

    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onLeftClick(PlayerInteractEvent.LeftClickBlock event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        try {
            // The wand comes first: only region managers hold it, and they bypass.
            if (holdsWand(player)) {
                BlockPos pos = event.getPos();
                RegionSelectionService.setPos1(player.getUUID(), pos);
                player.sendSystemMessage(Component.translatable("truperpg.region.pos1_set", pos.getX(), pos.getY(), pos.getZ()));
                event.setCanceled(true);
                return;
            }
            if (canBypassPlayer(player)) {
                allowBreakForBypass(player, event);
                return;
            }
            String region = RegionService.get().denyingRegionName(player, event.getPos(), RegionFlag.BLOCK_BREAK);
            if (region != null) {
                event.setCanceled(true);
                deny(player, region);
            }
        } catch (Exception e) {
            TrupeRpg.LOGGER.error("Erro em onLeftClick: {}", e.getMessage());
        }
    }

    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        // A right click with the wand stores the second corner and is cancelled so the block is
        // not used.
        if (holdsWand(player)) {
            BlockPos pos = event.getPos();
            RegionSelectionService.setPos2(player.getUUID(), pos);
            player.sendSystemMessage(Component.translatable("truperpg.region.pos2_set_no_volume", pos.getX(), pos.getY(), pos.getZ()));
            event.setCanceled(true);
            return;
        }
        // A null block entity is not a container, so plain blocks are checked against USE and
        // containers against CHEST_ACCESS.
        RegionFlag flag = isContainer(event.getLevel().getBlockEntity(event.getPos()))
                ? RegionFlag.CHEST_ACCESS
                : RegionFlag.USE;
        String region = RegionService.get().denyingRegionName(player, event.getPos(), flag);
        if (region != null) {
            event.setCanceled(true);
            deny(player, region);
        }
    }

    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onEntityInteract(PlayerInteractEvent.EntityInteract event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        // The check uses the block position of the target entity, not the player's own position.
        String region = RegionService.get().denyingRegionName(player, event.getTarget().blockPosition(), RegionFlag.INTERACT);
        if (region != null) {
            event.setCanceled(true);
            deny(player, region);
        }
    }

    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onAttackEntity(AttackEntityEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer attacker)) {
            return;
        }
        if (!(event.getTarget() instanceof ServerPlayer)) {
            return; // PvP = jogador contra jogador
        }
        // Only the attacker's position counts here, so a player standing outside a no-PvP region
        // can still hit someone inside it; onIncomingDamage also checks the victim.
        String region = RegionService.get().denyingRegionName(attacker, attacker.blockPosition(), RegionFlag.PVP);
        if (region != null) {
            event.setCanceled(true);
            deny(attacker, region);
        }
    }

    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onIncomingDamage(LivingIncomingDamageEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer victim)) {
            return;
        }
        // The damage source's causing entity is checked, so damage a player deals indirectly, such
        // as with a shot arrow, counts as PvP too.
        if (!(event.getSource().getEntity() instanceof ServerPlayer attacker)) {
            return;
        }
        String region = RegionService.get().denyingRegionName(attacker, attacker.blockPosition(), RegionFlag.PVP);
        if (region != null) {
            event.setCanceled(true);
            deny(attacker, region);
            return;
        }
        // The victim's region can also cancel the damage, but only the attacker is ever sent a
        // deny message.
        String victimRegion = RegionService.get().denyingRegionName(victim, victim.blockPosition(), RegionFlag.PVP);
        if (victimRegion != null) {
            event.setCanceled(true);
        }
    }

    /**
     * Previne a quebra do bloco impedindo que o player tenha velocidade de mineração.
     */
    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onBreakSpeed(net.neoforged.neoforge.event.entity.player.PlayerEvent.BreakSpeed event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        // Creative, spectator and bypassing players keep normal mining speed. No deny message is
        // sent here, and onBreakSpeedUncancel at LOWEST can clear this cancel again where breaking
        // is allowed.
        if (player.isCreative() || player.isSpectator() || canBypassPlayer(player)) {
            return;
        }
        if (event.getPosition().isEmpty()) {
            return;
        }
        try {
            if (!RegionService.get().allows(player, event.getPosition().get(), RegionFlag.BLOCK_BREAK)) {
                event.setCanceled(true);
            }
        } catch (Exception e) {
            TrupeRpg.LOGGER.error("Erro em onBreakSpeed: {}", e.getMessage());
        }
    }

    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onMobSpawn(FinalizeSpawnEvent event) {
        if (!(event.getLevel() instanceof ServerLevel level)) {
            return;
        }
        BlockPos pos = event.getEntity().blockPosition();
        List<ProtectedRegion> regions = RegionService.get().query().regionsAt(level, pos);
        if (regions.isEmpty()) {
            return;
        }
        // The first region with MOB_SPAWNING set to DENY cancels the spawn and is named in the
        // diagnostics log; ALLOW in another region cannot override it.
        for (ProtectedRegion region : regions) {
            RegionFlagState state = region.flag(RegionFlag.MOB_SPAWNING);
            if (state == RegionFlagState.DENY) {
                event.setSpawnCancelled(true);
                MobSpawnDiagnostics.logFinalizeSpawn(
                        event,
                        "RegionProtectionHandler.region=" + region.id(),
                        true);
                return;
            }
        }
    }

    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onExplosion(ExplosionEvent.Detonate event) {
        if (!(event.getLevel() instanceof ServerLevel level)) {
            return;
        }
        // The explosion still happens, but every block lying in any region that denies EXPLOSIONS
        // is removed from the list of blocks it destroys.
        event.getAffectedBlocks().removeIf(pos -> {
            List<ProtectedRegion> regions = RegionService.get().query().regionsAt(level, pos);
            for (ProtectedRegion region : regions) {
                if (region.flag(RegionFlag.EXPLOSIONS) == RegionFlagState.DENY) {
                    return true;
                }
            }
            return false;
        });
    }

    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onItemDrop(ItemTossEvent event) {
        if (!(event.getPlayer() instanceof ServerPlayer player)) {
            return;
        }
        String region = RegionService.get().denyingRegionName(player, player.blockPosition(), RegionFlag.ITEM_DROP);
        if (region != null) {
            event.setCanceled(true);
            deny(player, region);
        }
    }

    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onItemPickup(ItemEntityPickupEvent.Pre event) {
        if (!(event.getPlayer() instanceof ServerPlayer player)) {
            return;
        }
        String region = RegionService.get().denyingRegionName(player, player.blockPosition(), RegionFlag.ITEM_PICKUP);
        if (region != null) {
            // Pickup is refused through the event's tri-state instead of by cancelling, and the
            // player is told each time the event fires.
            event.setCanPickup(TriState.FALSE);
            deny(player, region);
        }
    }

    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onFallDamage(LivingIncomingDamageEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        if (!event.getSource().is(DamageTypes.FALL)) {
            return;
        }
        // Fall damage is cancelled silently, without a deny message.
        if (!RegionService.get().allows(player, player.blockPosition(), RegionFlag.FALL_DAMAGE)) {
            event.setCanceled(true);
        }
    }

    /**
     * Last block position and dimension per player UUID, which onPlayerTick uses to detect
     * crossings of region borders; onPlayerLogout removes both entries.
     */
    private static final Map<UUID, net.minecraft.core.BlockPos> lastPositions = new ConcurrentHashMap<>();
    private static final Map<UUID, net.minecraft.resources.ResourceKey<net.minecraft.world.level.Level>> lastDimensions = new ConcurrentHashMap<>();

    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        // Bypassing players are skipped before their position is recorded.
        if (RegionPermissions.canBypass(player) || RegionService.get().hasBypass(player.getUUID())) {
            return;
        }

        net.minecraft.core.BlockPos currentPos = player.blockPosition();
        net.minecraft.core.BlockPos lastPos = lastPositions.get(player.getUUID());
        // The new position is stored before any check, so the next tick compares against this one
        // unless a teleport below resets it.
        lastPositions.put(player.getUUID(), currentPos);
        net.minecraft.resources.ResourceKey<net.minecraft.world.level.Level> currentDim = player.level().dimension();
        net.minecraft.resources.ResourceKey<net.minecraft.world.level.Level> lastDim = lastDimensions.put(player.getUUID(), currentDim);

        // Skips the first tick of tracking, ticks with no change of block, and dimension changes;
        // on the first tick the previous dimension is null, which also fails the equality check.
        if (lastPos == null || lastPos.equals(currentPos) || !currentDim.equals(lastDim)) {
            return;
        }

        List<ProtectedRegion> currentRegions = RegionService.get().query().regionsAt(player.level(), currentPos);
        List<ProtectedRegion> previousRegions = RegionService.get().query().regionsAt(player.level(), lastPos);

        // Region membership is compared with List.contains, so it relies on ProtectedRegion's
        // equality. Entry is checked before exit, and the first denying region found wins.
        for (ProtectedRegion region : currentRegions) {
            if (!previousRegions.contains(region)) {
                if (region.flag(RegionFlag.ENTRY) == RegionFlagState.DENY) {
                    // The player goes back to the centre of the previous block; for example a step
                    // from 10,64,10 into a region that denies entry at 11,64,10 puts them at 10.5,
                    // 64, 10.5.
                    player.teleportTo(lastPos.getX() + 0.5, lastPos.getY(), lastPos.getZ() + 0.5);
                    deny(player, region.id());
                    // Restores the stored position to the block the player was sent back to, so
                    // the next tick compares from there and not from the denied block.
                    lastPositions.put(player.getUUID(), lastPos);
                    return;
                }
            }
        }

        for (ProtectedRegion region : previousRegions) {
            if (!currentRegions.contains(region)) {
                // Leaving a region that denies EXIT is refused the same way entry is, by sending
                // the player back to the previous block.
                if (region.flag(RegionFlag.EXIT) == RegionFlagState.DENY) {
                    player.teleportTo(lastPos.getX() + 0.5, lastPos.getY(), lastPos.getZ() + 0.5);
                    deny(player, region.id());
                    lastPositions.put(player.getUUID(), lastPos);
                    return;
                }
            }
        }
    }

    @SubscribeEvent
    public static void onPlayerLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        UUID uuid = event.getEntity().getUUID();
        lastPositions.remove(uuid);
        lastDimensions.remove(uuid);
        weatherLockedPlayers.remove(uuid);
        timeLockedPlayers.remove(uuid);
    }

    /**
     * UUIDs of players who were sent a client-side weather or time override, so the real state is
     * sent back only once, when they leave the region.
     */
    private static final java.util.Set<UUID> weatherLockedPlayers = java.util.concurrent.ConcurrentHashMap.newKeySet();
    private static final java.util.Set<UUID> timeLockedPlayers = java.util.concurrent.ConcurrentHashMap.newKeySet();

    /**
     * This listener has no bypass check, so operators and bypassing players also receive the
     * weather and time overrides.
     */
    @SubscribeEvent
    public static void onPlayerTickWeatherTime(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        // Runs only on ticks whose count divides by 20, and keeps resending the override packets
        // at that rate while the player stays in the region.
        if (player.tickCount % 20 != 0) {
            return;
        }
        List<ProtectedRegion> regions = RegionService.get().query().regionsAt(player.level(), player.blockPosition());
        UUID uuid = player.getUUID();

        boolean inWeatherLock = false;
        for (ProtectedRegion region : regions) {
            // Clear weather is sent only to this player's connection, and only by the first region
            // that denies WEATHER; the server's real weather does not change.
            if (region.flag(RegionFlag.WEATHER) == RegionFlagState.DENY) {
                inWeatherLock = true;
                player.connection.send(new ClientboundGameEventPacket(ClientboundGameEventPacket.STOP_RAINING, 0.0f));
                player.connection.send(new ClientboundGameEventPacket(ClientboundGameEventPacket.RAIN_LEVEL_CHANGE, 0.0f));
                break;
            }
        }
        if (inWeatherLock) {
            weatherLockedPlayers.add(uuid);
        } else if (weatherLockedPlayers.remove(uuid)) {
            net.minecraft.server.level.ServerLevel serverLevel = player.level();
            if (serverLevel.isRaining()) {
                player.connection.send(new ClientboundGameEventPacket(ClientboundGameEventPacket.START_RAINING, 0.0f));
                player.connection.send(new ClientboundGameEventPacket(ClientboundGameEventPacket.RAIN_LEVEL_CHANGE, 1.0f));
            }
        }

        boolean inTimeLock = false;
        for (ProtectedRegion region : regions) {
            RegionFlagState timeState = region.flag(RegionFlag.TIME_LOCK);
            // Only ALLOW and DENY lock the time: ALLOW pins the client clock at 6000 ticks and
            // DENY at 18000, while any other state leaves time alone.
            if (timeState == RegionFlagState.ALLOW || timeState == RegionFlagState.DENY) {
                inTimeLock = true;
                long targetTicks = (timeState == RegionFlagState.ALLOW) ? 6000L : 18000L;

                net.minecraft.core.RegistryAccess registryAccess = player.level().registryAccess();
                // Both lookups throw if the world-clock registry or the overworld clock entry is
                // missing, which would stop this tick's handling.
                net.minecraft.core.Registry<net.minecraft.world.clock.WorldClock> clockRegistry = registryAccess.lookupOrThrow(net.minecraft.core.registries.Registries.WORLD_CLOCK);
                net.minecraft.core.Holder.Reference<net.minecraft.world.clock.WorldClock> clockHolder = clockRegistry.getOrThrow(net.minecraft.world.clock.WorldClocks.OVERWORLD);

                // The packet carries the real game time together with a single override entry for
                // the overworld clock.
                net.minecraft.world.clock.ClockNetworkState clockState = new net.minecraft.world.clock.ClockNetworkState(targetTicks, 0.0f, 0.0f);
                player.connection.send(new ClientboundSetTimePacket(player.level().getGameTime(), java.util.Map.of(clockHolder, clockState)));
                break;
            }
        }
        if (inTimeLock) {
            timeLockedPlayers.add(uuid);
        } else if (timeLockedPlayers.remove(uuid)) {
            // On leaving, the player is sent the current game time with no clock entries in place
            // of the fixed value.
            player.connection.send(new ClientboundSetTimePacket(player.level().getGameTime(), Map.of()));
        }
    }

    /**
     * Chests, ender chests and any RandomizableContainerBlockEntity decide whether a right click
     * is treated as container access.
     */
    private static boolean isContainer(BlockEntity blockEntity) {
        return blockEntity instanceof ChestBlockEntity
                || blockEntity instanceof RandomizableContainerBlockEntity
                || blockEntity instanceof EnderChestBlockEntity;
    }

    /**
     * The translated message, carrying the region name, is turned into a plain string before
     * TrupeNotify shows it on the action bar.
     */
    private static void deny(ServerPlayer player, String regionName) {
        TrupeNotify.actionBar(player,
                Component.translatable("truperpg.region.denied", regionName).getString());
    }
}
