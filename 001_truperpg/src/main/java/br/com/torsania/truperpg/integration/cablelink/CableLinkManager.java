/*
 * Keeps the block-to-block contacts that join each pair of RS network and AE2 grid, together with
 * one session shared by those contacts. A block change first scans around the block to add
 * contacts. It then drops contacts at that block that no longer hold or now lead to another pair,
 * and closes the session of any pair left without contacts. Finally every remaining session is
 * asked to make sure it is attached. Both maps are concurrent, and entries are created with
 * computeIfAbsent.
 */
package br.com.torsania.truperpg.integration.cablelink;

import appeng.api.networking.IGrid;

import com.refinedmods.refinedstorage.api.network.Network;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

import org.jetbrains.annotations.Nullable;

/**
 * Registro global de ligações cabo ↔ cabo e da sessão única por par RS/AE2.
 */
public final class CableLinkManager {
    /**
     * At most one session per pair; it is created with the pair's first contact and removed with
     * its last.
     */
    private static final Map<LinkKey, CableLinkSession> SESSIONS = new ConcurrentHashMap<>();
    private static final Map<LinkKey, Set<AdjacencyEdge>> EDGES = new ConcurrentHashMap<>();

    private CableLinkManager() {
    }

    public static void registerAdjacency(
        ResourceKey<Level> dimension,
        BlockPos rsPos,
        BlockPos aePos,
        Network rsNetwork,
        IGrid aeGrid
    ) {
        // The key is built from identity hash codes, so a pair keeps the same key only while the
        // probe resolves the same network and grid objects.
        LinkKey key = LinkKey.of(rsNetwork, aeGrid);
        // Lowest position by Y, then X, then Z; it is used only when this call creates the
        // session.
        BlockPos anchor = pickAnchor(rsPos, aePos);

        EDGES.computeIfAbsent(key, ignored -> ConcurrentHashMap.newKeySet())
            .add(new AdjacencyEdge(dimension, rsPos, aePos));

        CableLinkSession session = SESSIONS.computeIfAbsent(
            key,
            ignored -> new CableLinkSession(anchor, rsNetwork, aeGrid)
        );
        // Called whether the session was just created or already existed.
        session.ensureAttached();
    }

    public static void onBlockChanged(Level level, BlockPos pos) {
        if (level.isClientSide()) {
            return;
        }

        // Scanning runs first, so a contact found again at this position is checked by
        // removeInvalidEdgesAt against the pair it resolves to now.
        CableAdjacencyProbe.scanAround(level, pos);
        removeInvalidEdgesAt(level, pos);

        // Every known session is re-attached after any block change, not only the sessions touched
        // here.
        for (CableLinkSession session : SESSIONS.values()) {
            session.ensureAttached();
        }
    }

    public static void onRsConnectionsUpdated(Level level, BlockPos pos) {
        onBlockChanged(level, pos);
    }

    private static void removeInvalidEdgesAt(Level level, BlockPos pos) {
        ResourceKey<Level> dimension = level.dimension();
        Iterator<Map.Entry<LinkKey, Set<AdjacencyEdge>>> iterator = EDGES.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<LinkKey, Set<AdjacencyEdge>> entry = iterator.next();
            Set<AdjacencyEdge> edges = entry.getValue();
            LinkKey key = entry.getKey();
            // Only contacts at the changed position are tested; a contact is kept when both ends
            // still resolve to this entry's pair, and otherwise it is dropped here, while the scan
            // above has already filed it under its current pair.
            edges.removeIf(edge -> edge.touches(dimension, pos)
                && !(edge.isStillValid() && edge.resolvesTo(key)));
            // The pair has no contacts left: its session is taken out of the map and then
            // detached.
            if (edges.isEmpty()) {
                iterator.remove();
                CableLinkSession session = SESSIONS.remove(entry.getKey());
                if (session != null) {
                    session.detach();
                }
            }
        }
    }

    private static BlockPos pickAnchor(BlockPos rsPos, BlockPos aePos) {
        // Example: rs (5,64,0) and ae (4,64,9) have equal Y and X 5 above 4, so the AE position is
        // the anchor; on a full tie the RS position is kept.
        return comparePos(rsPos, aePos) <= 0 ? rsPos : aePos;
    }

    private static int comparePos(BlockPos a, BlockPos b) {
        if (a.getY() != b.getY()) {
            return Integer.compare(a.getY(), b.getY());
        }
        if (a.getX() != b.getX()) {
            return Integer.compare(a.getX(), b.getX());
        }
        return Integer.compare(a.getZ(), b.getZ());
    }

    private record LinkKey(int rsNetworkId, int aeGridId) {
        static LinkKey of(Network rs, IGrid ae) {
            return new LinkKey(System.identityHashCode(rs), System.identityHashCode(ae));
        }
    }

    private record AdjacencyEdge(ResourceKey<Level> dimension, BlockPos rsPos, BlockPos aePos) {
        boolean touches(ResourceKey<Level> levelKey, BlockPos pos) {
            return dimension.equals(levelKey) && (rsPos.equals(pos) || aePos.equals(pos));
        }

        /**
         * False when no loaded server level has this dimension.
         */
        boolean isStillValid() {
            ServerLevel level = getLevel();
            if (level == null) {
                return false;
            }
            return CableAdjacencyProbe.isRsNetworkBlock(level, rsPos, null)
                && CableAdjacencyProbe.isAeGridHost(level, aePos)
                && CableAdjacencyProbe.resolveRsNetwork(level, rsPos) != null
                && CableAdjacencyProbe.resolveAeGrid(level, aePos) != null;
        }

        boolean resolvesTo(LinkKey key) {
            ServerLevel level = getLevel();
            return level != null
                && System.identityHashCode(CableAdjacencyProbe.resolveRsNetwork(level, rsPos)) == key.rsNetworkId()
                && System.identityHashCode(CableAdjacencyProbe.resolveAeGrid(level, aePos)) == key.aeGridId();
        }

        private @Nullable ServerLevel getLevel() {
            // Finds the dimension by scanning every server level.
            for (ServerLevel serverLevel : ServerLifecycleHooks.getCurrentServer().getAllLevels()) {
                if (serverLevel.dimension().equals(dimension)) {
                    return serverLevel;
                }
            }
            return null;
        }
    }
}
