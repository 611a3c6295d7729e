/*
 * Keeps the protected regions of one dimension in a map keyed by lowercased id, in insertion
 * order, and answers lookups by id or by block position. Callers add, remove or bulk-replace
 * regions. replaceAll always ends by making sure a "__global__" region exists, so a manager filled
 * from storage has one even when the stored data lacks it.
 */
package br.com.torsania.truperpg.region;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.core.BlockPos;

public final class RegionManager {

    private final String dimensionKey;
    private final Map<String, ProtectedRegion> regions = new LinkedHashMap<>();

    public RegionManager(String dimensionKey) {
        this.dimensionKey = dimensionKey;
    }

    public String dimensionKey() {
        return dimensionKey;
    }

    public Collection<ProtectedRegion> all() {
        // Returns a copy, so callers can iterate while regions are being added or removed.
        return List.copyOf(regions.values());
    }

    public Optional<ProtectedRegion> get(String id) {
        if (id == null) {
            return Optional.empty();
        }
        return Optional.ofNullable(regions.get(id.toLowerCase()));
    }

    public boolean add(ProtectedRegion region) {
        // Ids are unique regardless of case: adding "Spawn" when "spawn" exists returns false and
        // leaves the old region in place.
        String key = region.id().toLowerCase();
        if (regions.containsKey(key)) {
            return false;
        }
        regions.put(key, region);
        return true;
    }

    public boolean remove(String id) {
        return regions.remove(id.toLowerCase()) != null;
    }

    public List<ProtectedRegion> at(BlockPos pos) {
        List<ProtectedRegion> matches = new ArrayList<>();
        for (ProtectedRegion region : regions.values()) {
            if (region.contains(pos)) {
                matches.add(region);
            }
        }
        // Sorts highest priority first, so the global region, at Integer.MIN_VALUE, comes last
        // whenever it matches. Ties keep map insertion order because List.sort is stable.
        matches.sort(Comparator.comparingInt(ProtectedRegion::priority).reversed());
        return matches;
    }

    /**
     * Ensures the global default region exists in this dimension.
     */
    public ProtectedRegion ensureGlobal() {
        return get("__global__").orElseGet(() -> {
            ProtectedRegion global = new ProtectedRegion(
                "__global__",
                BlockPos.ZERO,
                BlockPos.ZERO
            );
            // The lowest possible priority lets any other overlapping region outrank it.
            global.setPriority(Integer.MIN_VALUE);
            regions.put("__global__", global);
            return global;
        });
    }

    public void replaceAll(Map<String, ProtectedRegion> loaded) {
        regions.clear();
        regions.putAll(loaded);
        // Rebuilds the global region after the clear if the loaded map did not hold it under that
        // exact key.
        ensureGlobal();
    }
}
