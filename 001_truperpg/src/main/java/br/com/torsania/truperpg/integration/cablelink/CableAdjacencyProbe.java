/*
 * Answers, for a block position, whether an RS network node container or a powered AE2 grid node
 * host sits there, and resolves the live network or grid behind it. scanAround tries each of the
 * six faces of a changed block in both roles, with RS at the origin and AE at the neighbour and
 * the reverse. Each pair where both ends resolve is passed to CableLinkManager.registerAdjacency.
 */
package br.com.torsania.truperpg.integration.cablelink;

import appeng.api.AECapabilities;
import appeng.api.networking.IGrid;
import appeng.api.networking.IGridNode;
import appeng.api.networking.IInWorldGridNodeHost;

import com.refinedmods.refinedstorage.api.network.Network;
import com.refinedmods.refinedstorage.api.network.impl.node.AbstractNetworkNode;
import com.refinedmods.refinedstorage.common.Platform;
import com.refinedmods.refinedstorage.common.api.support.network.InWorldNetworkNodeContainer;
import com.refinedmods.refinedstorage.common.api.support.network.NetworkNodeContainerProvider;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

/**
 * Resolve nós de rede RS e host AE2 em torno de um bloco, sem criar bloco extra.
 */
public final class CableAdjacencyProbe {

    private CableAdjacencyProbe() {
    }

    public static boolean isAeGridHost(Level level, BlockPos pos) {
        return resolveAeGrid(level, pos) != null;
    }

    public static boolean isRsNetworkBlock(Level level, BlockPos pos, @Nullable Direction fromSide) {
        return Platform.INSTANCE.getContainerProvider(level, pos, fromSide) != null;
    }

    public static @Nullable Network resolveRsNetwork(Level level, BlockPos pos) {
        NetworkNodeContainerProvider provider = Platform.INSTANCE.getContainerProvider(level, pos, null);
        if (provider == null) {
            return null;
        }

        for (InWorldNetworkNodeContainer container : provider.getContainers()) {
            // Only active nodes count, and the first container whose node has a network wins, so a
            // block with several containers yields one network.
            if (container.getNode() instanceof AbstractNetworkNode node && node.isActive()) {
                Network network = node.getNetwork();
                if (network != null) {
                    return network;
                }
            }
        }
        return null;
    }

    public static @Nullable IGrid resolveAeGrid(Level level, BlockPos pos) {
        IInWorldGridNodeHost host = level.getCapability(AECapabilities.IN_WORLD_GRID_NODE_HOST, pos, null);
        if (host == null) {
            return null;
        }

        // A grid is returned only when a face's node is active, the grid has booted and its energy
        // service reports power, so an unpowered AE2 network counts as no host.
        for (Direction direction : Direction.values()) {
            IGridNode node = host.getGridNode(direction);
            if (node != null && node.isActive() && node.hasGridBooted()) {
                IGrid grid = node.getGrid();
                if (grid != null && grid.getEnergyService().isNetworkPowered()) {
                    return grid;
                }
            }
        }
        return null;
    }

    public static void scanAround(Level level, BlockPos origin) {
        if (level.isClientSide()) {
            return;
        }

        ResourceKey<Level> dimension = level.dimension();

        for (Direction direction : Direction.values()) {
            BlockPos neighbor = origin.relative(direction);
            tryRegisterEdge(level, dimension, origin, neighbor, direction);
            // Example: RS cable at origin with an AE2 cable above it; the first call registers the
            // pair with RS at origin, and the second call looks for RS at the neighbour and stops
            // at its first check.
            tryRegisterEdge(level, dimension, neighbor, origin, direction.getOpposite());
        }
    }

    private static void tryRegisterEdge(
        Level level,
        ResourceKey<Level> dimension,
        BlockPos rsCandidate,
        BlockPos aeCandidate,
        Direction fromRsToAe
    ) {
        // The two presence checks run first; resolution then repeats the lookups to get the actual
        // network and grid, and a null from either one stops registration.
        if (!isRsNetworkBlock(level, rsCandidate, fromRsToAe.getOpposite())) {
            return;
        }
        if (!isAeGridHost(level, aeCandidate)) {
            return;
        }

        Network rsNetwork = resolveRsNetwork(level, rsCandidate);
        IGrid aeGrid = resolveAeGrid(level, aeCandidate);
        if (rsNetwork == null || aeGrid == null) {
            return;
        }

        CableLinkManager.registerAdjacency(dimension, rsCandidate, aeCandidate, rsNetwork, aeGrid);
    }
}
