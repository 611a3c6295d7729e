/*
 * Keeps one RegionManager per dimension key and answers protection questions by asking that
 * manager which regions contain a position. allows walks those regions in list order and stops at
 * the first explicit ALLOW or DENY. resolve instead picks by highest priority, with DENY winning
 * ties. Both read flags through effectiveFlag, which inherits unset flags along the parentId
 * chain. hydrateFromLoaded rebuilds every manager from loaded data, and trackLevel calls
 * ensureGlobal on a level's manager, creating the manager if needed.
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

/**
 * AABB queries per dimension (WorldGuard-style lookup).
 */
public final class RegionQuery {
    /**
     * Keyed by the dimension identifier string returned by dimensionKey, for example
     * "minecraft:overworld".
     */
    private final Map<String, RegionManager> managers = new HashMap<>();

    public static String dimensionKey(Level level) {
        // A null level maps to the overworld key, so calls made without a level share the
        // overworld manager.
        if (level == null) {
            return "minecraft:overworld";
        }
        Identifier id = level.dimension().identifier();
        return id.toString();
    }

    public RegionManager manager(Level level) {
        // computeIfAbsent passes the key to the RegionManager constructor, so a dimension not seen
        // before gets a new manager that stays in the map.
        return managers.computeIfAbsent(dimensionKey(level), RegionManager::new);
    }

    public List<ProtectedRegion> regionsAt(Level level, BlockPos pos) {
        return manager(level).at(pos);
    }

    public Optional<ProtectedRegion> region(Level level, String id) {
        return manager(level).get(id);
    }

    /**
     * Regions are checked in the order regionsAt returns them. The first region with an explicit
     * ALLOW or DENY decides, so that order matters. A region with nothing set passes to the next
     * one. A region is skipped for its own members and owners.
     */
    public boolean allows(Level level, BlockPos pos, UUID playerId, RegionFlag flag, boolean bypass) {
        // Bypass returns before any lookup, so it creates no manager.
        if (bypass) {
            return true;
        }
        List<ProtectedRegion> regions = regionsAt(level, pos);
        // A position covered by no region is allowed; nothing outside regions is denied.
        if (regions.isEmpty()) {
            return true;
        }
        RegionManager regionManager = manager(level);
        for (ProtectedRegion region : regions) {
            // A null playerId skips no one, so every region is evaluated.
            if (playerId != null && region.membership().isMember(playerId)) {
                continue;
            }
            // Uses the inherited value, so a flag set only on a parent region still decides here.
            RegionFlagState state = resolveSingle(regionManager, region, flag);
            if (state == RegionFlagState.DENY) {
                return false;
            }
            if (state == RegionFlagState.ALLOW) {
                return true;
            }
            // For these five actions an unset flag falls back to BUILD on the same region. For
            // example, BLOCK_BREAK NONE with BUILD DENY returns false.
            if (flag == RegionFlag.BLOCK_BREAK || flag == RegionFlag.BLOCK_PLACE
                    || flag == RegionFlag.USE || flag == RegionFlag.INTERACT
                    || flag == RegionFlag.CHEST_ACCESS) {
                RegionFlagState build = resolveSingle(regionManager, region, RegionFlag.BUILD);
                if (build == RegionFlagState.DENY) {
                    return false;
                }
                if (build == RegionFlagState.ALLOW) {
                    return true;
                }
            }
            // A PASSTHROUGH DENY vetoes only when neither the flag nor BUILD decided. Otherwise
            // the loop moves on to the next region.
            RegionFlagState passthrough = resolveSingle(regionManager, region, RegionFlag.PASSTHROUGH);
            if (passthrough == RegionFlagState.DENY) {
                return false;
            }
        }
        // Every region was undecided or skipped, so the action is allowed.
        return true;
    }

    private RegionFlagState resolveSingle(RegionManager regionManager, ProtectedRegion region, RegionFlag flag) {
        return effectiveFlag(regionManager, region, flag);
    }

    /**
     * Highest priority wins among regions that affect the player and have a non-NONE state, and
     * DENY wins a tie. Trace: 5 ALLOW then 5 DENY gives DENY, while 10 ALLOW then 5 DENY gives
     * ALLOW. An empty list gives NONE.
     */
    public RegionFlagState resolve(
            RegionManager regionManager,
            List<ProtectedRegion> regions,
            UUID playerId,
            RegionFlag flag) {
        RegionFlagState winner = RegionFlagState.NONE;
        // Any priority above Integer.MIN_VALUE beats this start, so the first decisive region
        // normally becomes the winner.
        int winnerPriority = Integer.MIN_VALUE;
        for (ProtectedRegion region : regions) {
            if (!region.affectsPlayer(playerId, flag)) {
                continue;
            }
            RegionFlagState state = effectiveFlag(regionManager, region, flag);
            if (state == RegionFlagState.NONE) {
                continue;
            }
            if (region.priority() > winnerPriority) {
                winner = state;
                winnerPriority = region.priority();
            } else if (region.priority() == winnerPriority && state == RegionFlagState.DENY) {
                winner = RegionFlagState.DENY;
            }
        }
        return winner;
    }

    /**
     * A flag set on the region wins. Otherwise the lookup recurses into the parent, and a parent
     * id with no region in this manager yields NONE.
     */
    private RegionFlagState effectiveFlag(RegionManager manager, ProtectedRegion region, RegionFlag flag) {
        RegionFlagState direct = region.flag(flag);
        if (direct != RegionFlagState.NONE) {
            return direct;
        }
        String parentId = region.parentId();
        if (parentId == null) {
            return RegionFlagState.NONE;
        }
        return manager.get(parentId)
                .map(parent -> effectiveFlag(manager, parent, flag))
                .orElse(RegionFlagState.NONE);
    }

    public void hydrateFromLoaded(Map<String, Map<String, ProtectedRegion>> loaded) {
        // Clearing first means dimensions absent from the loaded data lose their managers. Each
        // inner map is copied into a new HashMap before it is handed to replaceAll.
        managers.clear();
        for (Map.Entry<String, Map<String, ProtectedRegion>> entry : loaded.entrySet()) {
            RegionManager manager = new RegionManager(entry.getKey());
            manager.replaceAll(new HashMap<>(entry.getValue()));
            managers.put(entry.getKey(), manager);
        }
    }

    /**
     * Returns the live map, not a copy.
     */
    public Map<String, RegionManager> managers() {
        return managers;
    }

    public void trackLevel(ServerLevel level) {
        manager(level).ensureGlobal();
    }
}
