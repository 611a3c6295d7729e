/*
 * Server-side tick, death and leave events drive one custom boss bar for each living entity whose
 * type is bound to a boss key. The first qualifying tick creates a ServerBossEvent named with the
 * style's glyph and stores it by entity UUID. Every fifth tick the bar's progress is refreshed and
 * its viewers are synced to the players in range. Death, leaving the level or a failed liveness
 * check removes the entry and hides the bar from everyone.
 */
package br.com.torsania.truperpg.bossbar;

import java.util.HashSet;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.BossEvent;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.EntityLeaveLevelEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;

public final class TrupeBossBarHandler {
    /**
     * Maps entity UUID to its live bar. Tick handling and removal handling both read and change
     * this shared map.
     */
    private static final Map<UUID, TrackedBossBar> TRACKED = new ConcurrentHashMap<>();
    private static final double DEFAULT_RANGE = 64.0;
    private static final Set<Identifier> VANILLA_BOSS_BAR_ENTITIES = Set.of(
            Identifier.withDefaultNamespace("wither"),
            Identifier.withDefaultNamespace("ender_dragon")
    );

    private TrupeBossBarHandler() {
    }

    @SubscribeEvent
    public static void onEntityTick(EntityTickEvent.Post event) {
        if (event.getEntity().level().isClientSide()) {
            return;
        }
        if (!(event.getEntity() instanceof LivingEntity living)) {
            return;
        }

        Optional<String> bossKey = TrupeBossBarRegistry.entityBossKey(living.getType().builtInRegistryHolder()
                .key()
                .identifier());
        // The wither and the ender dragon are skipped even when bound, because they already show
        // their own bar.
        if (bossKey.isEmpty() || hasVanillaBossBar(living)) {
            return;
        }

        // This covers entities that stop being alive before a death or leave event has cleared
        // them.
        if (!living.isAlive() || living.isRemoved()) {
            remove(living.getUUID());
            return;
        }

        // Only ticks divisible by five update the bar. For example, tick 10 updates and ticks 11
        // to 14 return here.
        if (living.tickCount % 5 != 0) {
            return;
        }

        // The entity UUID also serves as the boss event id, and the bar is built once per entity.
        TrackedBossBar tracked = TRACKED.computeIfAbsent(living.getUUID(), entityId -> createBar(entityId, bossKey.get()));
        tracked.event().setProgress(safeProgress(living));
        syncPlayers(tracked, living);
    }

    @SubscribeEvent
    public static void onDeath(LivingDeathEvent event) {
        remove(event.getEntity().getUUID());
    }

    @SubscribeEvent
    public static void onLeave(EntityLeaveLevelEvent event) {
        remove(event.getEntity().getUUID());
    }

    private static boolean hasVanillaBossBar(LivingEntity entity) {
        return VANILLA_BOSS_BAR_ENTITIES.contains(entity.getType().builtInRegistryHolder().key().identifier());
    }

    /**
     * If the key has no style, the raw key text is used as the name. When a style exists, apply
     * sets the same glyph name again.
     */
    private static TrackedBossBar createBar(UUID eventId, String bossKey) {
        Component name = TrupeBossBarRegistry.glyphComponent(bossKey);
        if (name == null) {
            name = Component.literal(bossKey);
        }

        ServerBossEvent bossEvent = new ServerBossEvent(eventId, name, BossEvent.BossBarColor.RED, BossEvent.BossBarOverlay.PROGRESS);
        bossEvent.setDarkenScreen(false);
        bossEvent.setPlayBossMusic(false);
        bossEvent.setCreateWorldFog(false);
        TrupeBossBarService.apply(bossEvent, bossKey);
        return new TrackedBossBar(bossEvent);
    }

    /**
     * A max health of zero or less returns 0 instead of dividing. For example, health 30 of a max
     * of 120 gives 0.25, and any result is clamped to the range 0 to 1.
     */
    private static float safeProgress(LivingEntity entity) {
        float max = entity.getMaxHealth();
        if (max <= 0.0F) {
            return 0.0F;
        }
        return Math.clamp(entity.getHealth() / max, 0.0F, 1.0F);
    }

    private static void syncPlayers(TrackedBossBar tracked, LivingEntity entity) {
        // A follow range of zero or less falls back to 64 blocks. The range is squared so it can
        // be compared with squared distance, for example 32 becomes 1024.
        double range = entity.getAttributeValue(Attributes.FOLLOW_RANGE);
        if (range <= 0.0D) {
            range = DEFAULT_RANGE;
        }
        double rangeSqr = range * range;

        Set<UUID> inRange = new HashSet<>();
        for (Player player : entity.level().players()) {
            if (!(player instanceof ServerPlayer serverPlayer)) {
                continue;
            }
            if (!player.isAlive() || entity.distanceToSqr(player) > rangeSqr) {
                continue;
            }
            inRange.add(player.getUUID());
            if (!tracked.event().getPlayers().contains(serverPlayer)) {
                tracked.event().addPlayer(serverPlayer);
            }
        }

        // The viewer set is copied first because removePlayer changes the set being walked.
        for (ServerPlayer viewer : Set.copyOf(tracked.event().getPlayers())) {
            if (!inRange.contains(viewer.getUUID())) {
                tracked.event().removePlayer(viewer);
            }
        }
    }

    /**
     * An id that is not tracked is ignored. Otherwise the entry is dropped and every viewer loses
     * the bar.
     */
    private static void remove(UUID entityId) {
        TrackedBossBar tracked = TRACKED.remove(entityId);
        if (tracked != null) {
            tracked.event().removeAllPlayers();
        }
    }

    private record TrackedBossBar(ServerBossEvent event) {
    }
}
