// Stand-in for Refined Storage's AbstractCableLikeBlockEntity (com.refinedmods.refinedstorage.common.support): a cable-like
// block entity holding one simple node. Once in its level it joins the network of a touching cable-like block, or
// starts a network of its own; it is drawn connected on each side where a network node container stands.
package com.refinedmods.refinedstorage.common.support;

import com.refinedmods.refinedstorage.api.network.Network;
import com.refinedmods.refinedstorage.api.network.impl.NetworkImpl;
import com.refinedmods.refinedstorage.api.network.impl.node.SimpleNetworkNode;
import com.refinedmods.refinedstorage.common.Platform;
import com.refinedmods.refinedstorage.common.api.support.network.InWorldNetworkNodeContainer;
import com.refinedmods.refinedstorage.common.api.support.network.NetworkNodeContainerProvider;
import java.util.EnumSet;
import java.util.Set;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

public abstract class AbstractCableLikeBlockEntity extends BlockEntity implements NetworkNodeContainerProvider {
    private final SimpleNetworkNode node = new SimpleNetworkNode();
    private final Set<InWorldNetworkNodeContainer> containers = Set.of(() -> node);
    private final Set<Direction> connections = EnumSet.noneOf(Direction.class);

    protected AbstractCableLikeBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    @Override
    public Set<InWorldNetworkNodeContainer> getContainers() {
        return containers;
    }

    @Override
    public void onLoad() {
        Network network = null;
        // Only the first touching cable-like block with a network is joined, and networks this
        // cable links are not merged, unlike Refined Storage, which merges them into one.
        for (Direction direction : Direction.values()) {
            if (level.getBlockEntity(worldPosition.relative(direction)) instanceof AbstractCableLikeBlockEntity other
                    && other.node.getNetwork() != null) {
                network = other.node.getNetwork();
                break;
            }
        }
        node.setNetwork(network != null ? network : new NetworkImpl());
        node.setActive(true);
        updateConnections();
    }

    public static boolean hasVisualConnection(BlockState blockState, Level level, BlockPos pos, Direction direction,
            Direction blacklistedDirection) {
        return direction != blacklistedDirection
                && Platform.INSTANCE.getContainerProvider(level, pos.relative(direction), direction.getOpposite()) != null;
    }

    public boolean isConnected(Direction direction) {
        return connections.contains(direction);
    }

    protected void updateConnections() {
        connections.clear();
        for (Direction direction : Direction.values()) {
            if (hasVisualConnection(getBlockState(), level, worldPosition, direction, null)) {
                connections.add(direction);
            }
        }
    }
}
