/*
 * Remembers, per player UUID, the two corner positions picked for a new cuboid region, and turns
 * them into min and max corners once both are set. Entries stay in a static concurrent map until
 * clear is called.
 */
package br.com.torsania.truperpg.region;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;

public final class RegionSelectionService {

    private static final Map<UUID, Selection> SELECTIONS = new ConcurrentHashMap<>();

    private RegionSelectionService() {
    }

    public static void setPos1(UUID playerId, BlockPos pos) {
        selection(playerId).pos1 = pos;
    }

    public static void setPos2(UUID playerId, BlockPos pos) {
        selection(playerId).pos2 = pos;
    }

    public static BlockPos pos1(UUID playerId) {
        // Reading a corner creates an empty entry for the player if none exists, and returns null
        // until that corner is set.
        return selection(playerId).pos1;
    }

    public static BlockPos pos2(UUID playerId) {
        return selection(playerId).pos2;
    }

    public static boolean hasCuboid(UUID playerId) {
        // Uses get rather than selection, so a check never creates an entry.
        Selection selection = SELECTIONS.get(playerId);
        return selection != null && selection.pos1 != null && selection.pos2 != null;
    }

    public static BlockPos[] normalizedCuboid(UUID playerId) {
        if (!hasCuboid(playerId)) {
            // Returns null when either corner is missing.
            return null;
        }
        Selection selection = SELECTIONS.get(playerId);
        BlockPos a = selection.pos1;
        BlockPos b = selection.pos2;
        // Each axis is sorted on its own: corners (10, 64, -5) and (2, 70, 3) become min (2, 64,
        // -5) and max (10, 70, 3).
        return new BlockPos[] {
            new BlockPos(Math.min(a.getX(), b.getX()), Math.min(a.getY(), b.getY()), Math.min(a.getZ(), b.getZ())),
            new BlockPos(Math.max(a.getX(), b.getX()), Math.max(a.getY(), b.getY()), Math.max(a.getZ(), b.getZ()))
        };
    }

    public static void clear(UUID playerId) {
        SELECTIONS.remove(playerId);
    }

    private static Selection selection(UUID playerId) {
        return SELECTIONS.computeIfAbsent(playerId, ignored -> new Selection());
    }

    private static final class Selection {

        private BlockPos pos1;
        private BlockPos pos2;
    }
}
