/*
 * Process-wide holder for a RegionQuery and an in-memory set of players who toggled bypass. start
 * loads every stored region into the query and then tracks each server level; a SQLException is
 * logged and not rethrown. allows and denyingRegionName check both bypass sources before
 * consulting the query. defineRegion, removeRegion and saveRegion change the in-memory managers
 * and write through to RegionSqliteStore. The bypass set exists only in memory.
 */
package br.com.torsania.truperpg.region;

import br.com.torsania.truperpg.TrupeRpg;

import java.sql.SQLException;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

/**
 * Central WorldGuard-style protection service for Trupe RPG.
 */
public final class RegionService {
    /**
     * Created on the first get call, or replaced through bind.
     */
    private static RegionService instance;

    private final RegionQuery query = new RegionQuery();
    /**
     * Concurrent set of players with toggled bypass. Nothing shown saves it, so it starts empty
     * each time the service is created.
     */
    private final Set<UUID> bypassPlayers = ConcurrentHashMap.newKeySet();

    private RegionService() {
    }

    public static RegionService get() {
        if (instance == null) {
            instance = new RegionService();
        }
        return instance;
    }

    /**
     * After bind, get returns the given service. Binding null makes the next get create a fresh
     * one.
     */
    public static void bind(RegionService service) {
        instance = service;
    }

    public void start(MinecraftServer server) {
        try {
            // Hydration runs before tracking because hydrateFromLoaded clears the managers. The
            // reverse order would discard the managers that trackLevel had just set up.
            query.hydrateFromLoaded(RegionSqliteStore.loadAll());
            for (ServerLevel level : server.getAllLevels()) {
                query.trackLevel(level);
            }
            // The count includes managers created by trackLevel for dimensions with no stored
            // regions.
            TrupeRpg.LOGGER.info(
                    "WorldGuard Trupe: {} dimensoes com regioes carregadas.",
                    query.managers().size());
        } catch (SQLException error) {
            // If loadAll throws, both hydration and level tracking are skipped.
            TrupeRpg.LOGGER.error("Falha ao carregar regioes protegidas.", error);
        }
    }

    public RegionQuery query() {
        return query;
    }

    public boolean hasBypass(UUID playerId) {
        return playerId != null && bypassPlayers.contains(playerId);
    }

    /**
     * Returns the new state: true when the player is now bypassing.
     */
    public boolean toggleBypass(UUID playerId) {
        if (playerId == null) {
            return false;
        }
        if (bypassPlayers.contains(playerId)) {
            bypassPlayers.remove(playerId);
            return false;
        }
        bypassPlayers.add(playerId);
        return true;
    }

    public boolean allows(ServerPlayer player, BlockPos pos, RegionFlag flag) {
        // A missing player or position is treated as allowed.
        if (player == null || pos == null) {
            return true;
        }
        if (hasBypass(player.getUUID()) || RegionPermissions.canBypass(player)) {
            return true;
        }
        // Passes false for bypass because both bypass sources were checked just above.
        return query.allows(player.level(), pos, player.getUUID(), flag, false);
    }

    /**
     * Returns the id of the first region whose flag, or BUILD for block and container actions, is
     * explicitly DENY, or else of the first non-member region when the action is denied otherwise.
     * Returns null when allowed, when bypassed, or when the first decisive region
     * allows. A region is skipped for its own members and owners.
     */
    public String denyingRegionName(ServerPlayer player, BlockPos pos, RegionFlag flag) {
        if (player == null || pos == null) {
            return null;
        }
        if (hasBypass(player.getUUID()) || RegionPermissions.canBypass(player)) {
            return null;
        }
        // Unlike query.allows, this loop reads region.flag directly, without parent inheritance or
        // PASSTHROUGH. A DENY inherited from a parent is therefore caught only by the fallback
        // after the loop.
        List<ProtectedRegion> regions = query.regionsAt(player.level(), pos);
        // Holds the id of the first non-member region, which is reported when the fallback check
        // denies.
        String firstRegion = null;
        for (ProtectedRegion region : regions) {
            if (region.membership().isMember(player.getUUID())) {
                continue;
            }
            if (firstRegion == null) {
                firstRegion = region.id();
            }
            RegionFlagState state = region.flag(flag);
            if (state == RegionFlagState.DENY) {
                return region.id();
            }
            if (state == RegionFlagState.ALLOW) {
                return null;
            }
            if (flag == RegionFlag.BLOCK_BREAK || flag == RegionFlag.BLOCK_PLACE
                    || flag == RegionFlag.USE || flag == RegionFlag.INTERACT
                    || flag == RegionFlag.CHEST_ACCESS) {
                RegionFlagState buildState = region.flag(RegionFlag.BUILD);
                if (buildState == RegionFlagState.DENY) {
                    return region.id();
                }
                if (buildState == RegionFlagState.ALLOW) {
                    return null;
                }
            }
        }
        // Nothing was decided directly, so the full query runs with inheritance and PASSTHROUGH.
        // If it denies, the first non-member region is named. For example, a child inheriting DENY
        // from its parent is reported by the child's id.
        if (firstRegion != null && !query.allows(player.level(), pos, player.getUUID(), flag, false)) {
            return firstRegion;
        }
        return null;
    }

    public ProtectedRegion defineRegion(ServerPlayer player, String id, BlockPos min, BlockPos max) throws SQLException {
        String dimension = RegionQuery.dimensionKey(player.level());
        // If Y span is tiny, expand to the full vertical range of the level
        int minY = Math.min(min.getY(), max.getY());
        int maxY = Math.max(min.getY(), max.getY());
        // Trace: corners at Y 64 and 70 span 6, so the region grows to the level's full height. A
        // span of 10 or more is kept as given.
        if (maxY - minY < 10) {
            minY = player.level().getMinY();
            maxY = player.level().getMaxY();
        }
        // Corner order does not matter, because min and max are taken per axis.
        BlockPos expandedMin = new BlockPos(Math.min(min.getX(), max.getX()), minY, Math.min(min.getZ(), max.getZ()));
        BlockPos expandedMax = new BlockPos(Math.max(min.getX(), max.getX()), maxY, Math.max(min.getZ(), max.getZ()));
        ProtectedRegion region = new ProtectedRegion(id, expandedMin, expandedMax);
        RegionManager manager = query.manager(player.level());
        // Preserve flags/members from existing region when redefining
        ProtectedRegion existing = manager.get(id).orElse(null);
        if (existing != null) {
            // Flags, owners, members, priority and parent carry over. Only the bounds come from
            // the new selection.
            for (Map.Entry<RegionFlag, RegionFlagState> entry : existing.flags().entrySet()) {
                region.setFlag(entry.getKey(), entry.getValue());
            }
            for (UUID owner : existing.membership().owners()) {
                region.membership().addOwner(owner);
            }
            for (UUID member : existing.membership().members()) {
                region.membership().addMember(member);
            }
            region.setPriority(existing.priority());
            region.setParentId(existing.parentId());
            // The old entry is removed so that add stores the rebuilt region under the same id.
            manager.remove(id);
        } else {
            // New regions: deny-by-default
            region.setFlag(RegionFlag.BUILD, RegionFlagState.DENY);
            // Only these three flags are set. USE, INTERACT and CHEST_ACCESS stay NONE and so fall
            // back to BUILD DENY in allows.
            region.setFlag(RegionFlag.BLOCK_BREAK, RegionFlagState.DENY);
            region.setFlag(RegionFlag.BLOCK_PLACE, RegionFlagState.DENY);
        }
        // The region is added in memory before saving. If saveRegion throws, the region stays in
        // memory and the exception reaches the caller.
        manager.add(region);
        RegionSqliteStore.saveRegion(dimension, region);
        return region;
    }

    public boolean removeRegion(ServerLevel level, String id) throws SQLException {
        // The "__global__" id cannot be removed, in any letter case.
        if ("__global__".equalsIgnoreCase(id)) {
            return false;
        }
        String dimension = RegionQuery.dimensionKey(level);
        // The store is touched only when the region existed in memory. If deleteRegion throws, the
        // in-memory removal has already happened.
        if (!query.manager(level).remove(id)) {
            return false;
        }
        RegionSqliteStore.deleteRegion(dimension, id);
        return true;
    }

    public void saveRegion(ServerLevel level, ProtectedRegion region) throws SQLException {
        // Writes only to the store, under the level's dimension key. The in-memory managers are
        // not touched.
        RegionSqliteStore.saveRegion(RegionQuery.dimensionKey(level), region);
    }

    public void trackLevel(ServerLevel level) {
        query.trackLevel(level);
    }
}
