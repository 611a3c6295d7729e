/*
 * Holds one RegionManager per dimension key and decides whether a player may perform a flagged
 * action at a position. allows walks the regions at the position from highest priority down, skips
 * those the player belongs to, and resolves each flag through the region's parent chain. resolve
 * gives a separate priority-based answer for callers that need the winning state rather than a yes
 * or no. manager creates managers lazily, and hydrateFromLoaded swaps in the stored set all at
 * once.
 */
package br.com.torsania.truperpg.region;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;

public final class RegionQuery {

    private final Map<String, RegionManager> managers = new HashMap<>();

    public static String dimensionKey(Level level) {
        if (level == null) {
            // A null level falls back to the overworld key, so lookups still reach a manager.
            return "minecraft:overworld";
        }
        Identifier id = level.dimension().identifier();
        return id.toString();
    }

    public RegionManager manager(Level level) {
        // Creates an empty manager on first use; it gets its global region only through trackLevel
        // or a hydrate.
        return managers.computeIfAbsent(dimensionKey(level), RegionManager::new);
    }

    public List<ProtectedRegion> regionsAt(Level level, BlockPos pos) {
        return manager(level).at(pos);
    }

    public Optional<ProtectedRegion> region(Level level, String id) {
        return manager(level).get(id);
    }

    public boolean allows(Level level, BlockPos pos, UUID playerId, RegionFlag flag, boolean bypass) {
        if (bypass) {
            return true;
        }
        List<ProtectedRegion> regions = regionsAt(level, pos);
        // No region at the position means no restriction.
        if (regions.isEmpty()) {
            return true;
        }
        RegionManager regionManager = manager(level);
        for (ProtectedRegion region : regions) {
            // Owners and members are exempt from each region they belong to, but a non-member
            // region overlapping the same spot can still deny.
            if (playerId != null && region.membership().isMember(playerId)) {
                continue;
            }
            RegionFlagState state = resolveSingle(regionManager, region, flag);
            if (state == RegionFlagState.DENY) {
                return false;
            }
            if (state == RegionFlagState.ALLOW) {
                // An explicit ALLOW settles only this region. The loop continues, so a
                // lower-priority region that denies still wins.
                continue;
            }
            // Inherit BUILD for block interaction flags.
            if (flag == RegionFlag.BLOCK_BREAK || flag == RegionFlag.BLOCK_PLACE
                || flag == RegionFlag.USE || flag == RegionFlag.INTERACT) {
                RegionFlagState build = resolveSingle(regionManager, region, RegionFlag.BUILD);
                if (build == RegionFlagState.DENY) {
                    return false;
                }
            }
            // A PASSTHROUGH set to DENY blocks any flag this region leaves unset, whichever flag
            // it is.
            RegionFlagState passthrough = resolveSingle(regionManager, region, RegionFlag.PASSTHROUGH);
            if (passthrough == RegionFlagState.DENY) {
                return false;
            }
        }
        return true;
    }

    private RegionFlagState resolveSingle(RegionManager regionManager, ProtectedRegion region, RegionFlag flag) {
        return effectiveFlag(regionManager, region, flag);
    }

    public RegionFlagState resolve(
        RegionManager regionManager,
        List<ProtectedRegion> regions,
        UUID playerId,
        RegionFlag flag
    ) {
        RegionFlagState winner = RegionFlagState.NONE;
        // Starts at the lowest priority, so a region at Integer.MIN_VALUE, like the global one,
        // can only set DENY here, since ALLOW needs a strictly higher priority.
        int winnerPriority = Integer.MIN_VALUE;
        for (ProtectedRegion region : regions) {
            if (!region.affectsPlayer(playerId, flag)) {
                continue;
            }
            RegionFlagState state = effectiveFlag(regionManager, region, flag);
            if (state == RegionFlagState.NONE) {
                continue;
            }
            // A higher priority replaces the winner, and at equal priority DENY beats ALLOW.
            // Example: priorities 10 ALLOW and 5 DENY give ALLOW, while two regions at 5 with
            // ALLOW and DENY give DENY.
            if (region.priority() > winnerPriority) {
                winner = state;
                winnerPriority = region.priority();
            } else if (region.priority() == winnerPriority && state == RegionFlagState.DENY) {
                winner = RegionFlagState.DENY;
            }
        }
        return winner;
    }

    private RegionFlagState effectiveFlag(
        RegionManager manager,
        ProtectedRegion region,
        RegionFlag flag
    ) {
        RegionFlagState direct = region.flag(flag);
        // A region's own setting takes precedence over anything inherited.
        if (direct != RegionFlagState.NONE) {
            return direct;
        }
        String parentId = region.parentId();
        if (parentId == null) {
            return RegionFlagState.NONE;
        }
        // Parents are looked up in the same manager, so inheritance stays within one dimension,
        // and a missing parent ends the chain as NONE. Example: child unset, parent unset,
        // grandparent DENY yields DENY.
        return manager.get(parentId)
            .map(parent -> effectiveFlag(manager, parent, flag))
            .orElse(RegionFlagState.NONE);
    }

    public void hydrateFromLoaded(Map<String, Map<String, ProtectedRegion>> loaded) {
        managers.clear();
        for (Map.Entry<String, Map<String, ProtectedRegion>> entry : loaded.entrySet()) {
            RegionManager manager = new RegionManager(entry.getKey());
            // Each loaded map is copied, and its keys go in as the loaded map holds them, without
            // the lowercasing that add applies.
            manager.replaceAll(new HashMap<>(entry.getValue()));
            managers.put(entry.getKey(), manager);
        }
    }

    public Map<String, RegionManager> managers() {
        // Returns the live map, not a copy.
        return managers;
    }

    public void trackLevel(ServerLevel level) {
        // Called for each loaded level so every dimension has a manager and a global region before
        // any query.
        manager(level).ensureGlobal();
    }
}
