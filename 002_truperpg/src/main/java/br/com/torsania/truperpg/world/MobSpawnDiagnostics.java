/*
 * Provides a switchable diagnostic mode that logs mob spawn finalization, entity joins and a
 * one-tick-later presence check, each with a description of the world and the regions at the mob's
 * position. All state is static and shared with event handlers: an enabled flag, a lowercased
 * dimension filter and a set of player UUIDs that narrows logging to nearby mobs. Every log path
 * goes through shouldLog or matchesDimensionFilter, and then through log, which prefixes the
 * dimension key, stage and block position. A cancelled join of a Mob also gets a separate GHOST
 * warning.
 */
package br.com.torsania.truperpg.world;

import br.com.torsania.truperpg.TrupeRpg;
import br.com.torsania.truperpg.moblevel.MobLevelStartupPurge;
import br.com.torsania.truperpg.region.ProtectedRegion;
import br.com.torsania.truperpg.region.RegionFlag;
import br.com.torsania.truperpg.region.RegionFlagState;
import br.com.torsania.truperpg.region.RegionService;

import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.TickTask;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.living.FinalizeSpawnEvent;

/** Modo instrumentado para registrar spawn/join de mobs e localizar mobs persistidos/fantasma. */
public final class MobSpawnDiagnostics {

    /**
     * volatile because it is read from event handlers and from the tick task scheduled by
     * schedulePostJoinCheck.
     */
    private static volatile boolean enabled;
    /**
     * Stored trimmed and lowercased and compared as a substring; null means no filter.
     */
    private static volatile String dimensionFilter;
    /** Jogadores perto do qual limitar logs (vazio = todos). */
    private static final Set<UUID> NEARBY_PLAYERS = ConcurrentHashMap.newKeySet();

    private MobSpawnDiagnostics() {}

    public static boolean isEnabled() {
        return enabled;
    }

    public static String dimensionFilter() {
        return dimensionFilter;
    }

    /**
     * Switching off also clears the filter and tracked players, so the next enable starts
     * unfiltered. enable alone keeps any previous filter and players.
     */
    public static boolean toggle() {
        enabled = !enabled;
        if (!enabled) {
            dimensionFilter = null;
            NEARBY_PLAYERS.clear();
        }
        return enabled;
    }

    public static void enable() {
        enabled = true;
    }

    public static void disable() {
        enabled = false;
        dimensionFilter = null;
        NEARBY_PLAYERS.clear();
    }

    /**
     * Null or blank input removes the filter instead of storing an empty string.
     */
    public static void setDimensionFilter(String worldKeyOrAlias) {
        if (worldKeyOrAlias == null || worldKeyOrAlias.isBlank()) {
            dimensionFilter = null;
            return;
        }
        dimensionFilter = worldKeyOrAlias.trim().toLowerCase(Locale.ROOT);
    }

    /**
     * The backing set ignores duplicate UUIDs; null players are skipped.
     */
    public static void trackNearbyPlayer(ServerPlayer player) {
        if (player != null) {
            NEARBY_PLAYERS.add(player.getUUID());
        }
    }

    public static void untrackNearbyPlayer(ServerPlayer player) {
        if (player != null) {
            NEARBY_PLAYERS.remove(player.getUUID());
        }
    }

    public static void logWorldSnapshot(ServerLevel level, String reason) {
        if (level == null) {
            return;
        }
        String dim = WorldRegistryService.dimensionKey(level);
        TrupeRpg.LOGGER.info("[MobDebug:world] {} dim={} {}", reason, dim, describeWorld(level));
    }

    public static void logFinalizeSpawn(FinalizeSpawnEvent event, String handler, boolean blocked) {
        // Client-side levels are ignored; the entity position is checked again by shouldLog
        // against the filters.
        if (!(event.getLevel() instanceof ServerLevel level)) {
            return;
        }
        if (!shouldLog(level, event.getEntity().blockPosition())) {
            return;
        }
        Entity entity = event.getEntity();
        log(level, entity.blockPosition(), "FinalizeSpawn",
                "handler=" + handler
                        + " blocked=" + blocked
                        + " spawnCancelled=" + event.isSpawnCancelled()
                        + " " + describeEntity(entity, level)
                        + " " + describeWorld(level)
                        + " " + describeRegions(level, entity.blockPosition()));
    }

    public static void logEntityJoin(EntityJoinLevelEvent event, String stage) {
        if (!shouldLog(event.getLevel(), event.getEntity().blockPosition())) {
            return;
        }
        // The cast holds because shouldLog returns true only for a ServerLevel.
        ServerLevel level = (ServerLevel) event.getLevel();
        Entity entity = event.getEntity();
        // A join that was cancelled for a Mob is flagged as a ghost risk, which switches the log
        // tag and adds the extra warning below.
        boolean ghostRisk = event.isCanceled() && entity instanceof Mob;
        String levelTag = ghostRisk ? "WARN" : "join";
        log(level, entity.blockPosition(), "EntityJoin:" + stage,
                "eventCanceled=" + event.isCanceled()
                        + " loadedFromDisk=" + event.loadedFromDisk()
                        + " " + describeEntity(entity, level)
                        + " " + describeWorld(level)
                        + " " + describeRegions(level, entity.blockPosition())
                        + (ghostRisk ? " POSSIVEL_FANTASMA_CLIENTE" : ""));
        if (ghostRisk) {
            TrupeRpg.LOGGER.warn("[MobDebug:GHOST] EntityJoinLevelEvent cancelado para {} em {} — cliente pode manter mob fantasma",
                    entity.getType().getDescriptionId(), WorldRegistryService.dimensionKey(level));
        }
    }

    /** Verifica entrada no proximo tick apos EntityJoinLevelEvent para detectar inconsistencias servidor/cliente. */
    public static void schedulePostJoinCheck(MinecraftServer server, ServerLevel level, Entity entity, boolean joinCanceled) {
        // Nearby-player tracking is not applied here, only the enabled flag and the dimension
        // filter.
        if (!enabled || server == null || entity == null) {
            return;
        }
        if (!matchesDimensionFilter(level)) {
            return;
        }
        // Id, position, type and dimension are captured now because the entity may be removed
        // before the task runs.
        int entityId = entity.getId();
        BlockPos pos = entity.blockPosition();
        String typeId = entity.getType().getDescriptionId();
        String dim = WorldRegistryService.dimensionKey(level);
        // The task is queued with the current tick count and runs later on the server thread; it
        // checks enabled again in case diagnostics were turned off meanwhile.
        server.schedule(new TickTask(server.getTickCount(), () -> {
            if (!enabled) {
                return;
            }
            Entity current = level.getEntity(entityId);
            // A removed entity still found by id counts as absent.
            boolean onServer = current != null && !current.isRemoved();
            // The two suffixes mark a mismatch: cancelled yet present, or accepted yet gone one
            // tick later.
            log(level, pos, "PostJoin+1tick",
                    "joinCanceled=" + joinCanceled
                            + " onServer=" + onServer
                            + " entityId=" + entityId
                            + " type=" + typeId
                            + " dim=" + dim
                            + (joinCanceled && onServer ? " inconsistente=cancelado_mas_presente" : "")
                            + (!joinCanceled && !onServer ? " removido_apos_join" : ""));
        }));
    }

    /**
     * A dimension missing from the registry reports registered=false and mvMobSpawning=true, the
     * orElse default.
     */
    public static String describeWorld(ServerLevel level) {
        String dim = WorldRegistryService.dimensionKey(level);
        Optional<TrupeWorldProperties> props = WorldRegistryService.get().findWorld(dim);
        boolean trupeData = DynamicLevelBootstrap.isTrupeManagedData(level);
        boolean registered = props.isPresent();
        boolean mobSpawning = props.map(TrupeWorldProperties::mobSpawning).orElse(true);
        DynamicLevelBootstrap.ChunkDistanceSnapshot distances = DynamicLevelBootstrap.readChunkDistances(level);
        return "registered=" + registered
                + " trupeLevelData=" + trupeData
                + " tickTime=" + DynamicLevelBootstrap.shouldTickTime(level)
                + " chunks={" + distances.describe() + "}"
                + " mvMobSpawning=" + mobSpawning
                + " purgeActive=" + MobLevelStartupPurge.isPurgeActive()
                + " players=" + level.players().size();
    }

    /**
     * The count includes every region at the position, but only regions with an explicit
     * mob-spawning flag, anything other than NONE, are listed.
     */
    public static String describeRegions(ServerLevel level, BlockPos pos) {
        List<ProtectedRegion> regions = RegionService.get().query().regionsAt(level, pos);
        if (regions.isEmpty()) {
            return "regions=0";
        }
        StringBuilder sb = new StringBuilder("regions=" + regions.size());
        for (ProtectedRegion region : regions) {
            RegionFlagState mob = region.flag(RegionFlag.MOB_SPAWNING);
            if (mob != RegionFlagState.NONE) {
                sb.append(" {").append(region.id()).append(":mob-spawning=").append(mob.id()).append('}');
            }
        }
        return sb.toString();
    }

    private static String describeEntity(Entity entity, ServerLevel level) {
        boolean chunkLoaded = level.hasChunkAt(entity.blockPosition());
        return "type=" + entity.getType().getDescriptionId()
                + " id=" + entity.getId()
                + " uuid=" + entity.getUUID()
                + " alive=" + entity.isAlive()
                + " removed=" + entity.isRemoved()
                + " invisible=" + entity.isInvisible()
                + " noPhysics=" + entity.noPhysics
                + " chunkLoaded=" + chunkLoaded
                + (entity instanceof Mob mob ? " noAi=" + mob.isNoAi() : "");
    }

    /**
     * Checks run in order: enabled, server level, dimension filter, then proximity. An empty
     * player set or a null position passes every event.
     */
    private static boolean shouldLog(Level level, BlockPos pos) {
        if (!enabled) {
            return false;
        }
        if (!(level instanceof ServerLevel serverLevel)) {
            return false;
        }
        if (!matchesDimensionFilter(serverLevel)) {
            return false;
        }
        if (NEARBY_PLAYERS.isEmpty() || pos == null) {
            return true;
        }
        // Offline players and players in another level are skipped. The limit is 128 blocks
        // squared, 16384: a player offset by 100 and 80 blocks gives 10000 + 6400 = 16400 and does
        // not match.
        for (UUID playerId : NEARBY_PLAYERS) {
            ServerPlayer player = serverLevel.getServer().getPlayerList().getPlayer(playerId);
            if (player != null && player.level() == serverLevel && player.blockPosition().distSqr(pos) <= 128.0 * 128.0) {
                return true;
            }
        }
        return false;
    }

    /**
     * The lowercased dimension key is tried first as a substring match, so filter "neth" matches
     * any key containing it. Otherwise the registered world's alias is tried, and an unregistered
     * world does not match.
     */
    private static boolean matchesDimensionFilter(ServerLevel level) {
        if (dimensionFilter == null || dimensionFilter.isBlank()) {
            return true;
        }
        String dim = WorldRegistryService.dimensionKey(level).toLowerCase(Locale.ROOT);
        if (dim.contains(dimensionFilter)) {
            return true;
        }
        return WorldRegistryService.get().findWorld(dim)
                .map(props -> props.alias().toLowerCase(Locale.ROOT).contains(dimensionFilter))
                .orElse(false);
    }

    /**
     * Every diagnostic line shares this prefix, so logs can be grepped by dimension and stage.
     */
    private static void log(ServerLevel level, BlockPos pos, String stage, String details) {
        TrupeRpg.LOGGER.info("[MobDebug:{}] {} @ [{},{},{}] {}",
                WorldRegistryService.dimensionKey(level), stage, pos.getX(), pos.getY(), pos.getZ(), details);
    }
}
