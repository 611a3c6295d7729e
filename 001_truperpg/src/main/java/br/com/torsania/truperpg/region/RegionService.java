/*
 * Central entry point for region protection: a lazily created singleton that owns the RegionQuery,
 * loads stored regions at server start, keeps the set of players who toggled bypass, and persists
 * region changes. Event handlers call allows, which adds game-mode and bypass checks on top of the
 * query. Defining and removing regions change the in-memory manager first and then the store.
 */
package br.com.torsania.truperpg.region;

import br.com.torsania.truperpg.TrupeRpg;

import java.sql.SQLException;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

public final class RegionService {

    private static RegionService instance;

    private final RegionQuery query = new RegionQuery();
    private final Set<UUID> bypassPlayers = ConcurrentHashMap.newKeySet();

    private RegionService() {
    }

    public static RegionService get() {
        // Created on first access; bind can replace the instance.
        if (instance == null) {
            instance = new RegionService();
        }
        return instance;
    }

    public static void bind(RegionService service) {
        instance = service;
    }

    public void start(MinecraftServer server) {
        try {
            // If loading throws, hydrate never runs and the managers keep whatever they held; the
            // error is only logged.
            query.hydrateFromLoaded(RegionSqliteStore.loadAll());
            for (ServerLevel level : server.getAllLevels()) {
                // Gives each loaded dimension a manager with a global region, including dimensions
                // with nothing stored.
                query.trackLevel(level);
            }
            TrupeRpg.LOGGER.info("WorldGuard Trupe: {} dimensoes com regioes carregadas.", query.managers().size());
        } catch (SQLException error) {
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
     * Returns the new state, which is true when bypass was just switched on.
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
        if (player == null || pos == null) {
            return true;
        }
        // Creative and spectator players are never restricted.
        if (player.isCreative() || player.isSpectator()) {
            return true;
        }
        // The toggle and the permission check only set the bypass flag, and with it set the query
        // returns true without looking at regions.
        boolean bypass = hasBypass(player.getUUID()) || RegionPermissions.canBypass(player);
        return query.allows(player.level(), pos, player.getUUID(), flag, bypass);
    }

    public ProtectedRegion defineRegion(
        ServerPlayer player,
        String id,
        BlockPos min,
        BlockPos max
    ) throws SQLException {
        String dimension = RegionQuery.dimensionKey(player.level());
        ProtectedRegion region = new ProtectedRegion(id, min, max);
        region.membership().addOwner(player.getUUID());
        RegionManager manager = query.manager(player.level());
        // A region with the same id, in any letter case, is replaced. The new one starts with only
        // the caller as owner, and nothing carries over from the old one.
        ProtectedRegion existing = manager.get(id).orElse(null);
        if (existing != null) {
            manager.remove(id);
        }
        manager.add(region);
        // The save happens after the in-memory change, so if it throws, the manager already holds
        // the new region.
        RegionSqliteStore.saveRegion(dimension, region);
        return region;
    }

    public boolean removeRegion(ServerLevel level, String id) throws SQLException {
        // The global region can't be removed, in any letter case.
        if ("__global__".equalsIgnoreCase(id)) {
            return false;
        }
        String dimension = RegionQuery.dimensionKey(level);
        if (!query.manager(level).remove(id)) {
            return false;
        }
        // The store is touched only when the region was actually in memory.
        RegionSqliteStore.deleteRegion(dimension, id);
        return true;
    }

    public void saveRegion(ServerLevel level, ProtectedRegion region) throws SQLException {
        // Writes the region as it now stands and leaves the in-memory manager unchanged.
        RegionSqliteStore.saveRegion(RegionQuery.dimensionKey(level), region);
    }

    public void trackLevel(ServerLevel level) {
        query.trackLevel(level);
    }
}
