// Stand-in for Refined Storage's AbstractNetworkNode (com.refinedmods.refinedstorage.api.network.impl.node): a node that may be active and joined to a network.
package com.refinedmods.refinedstorage.api.network.impl.node;

import com.refinedmods.refinedstorage.api.network.Network;
import com.refinedmods.refinedstorage.api.network.node.NetworkNode;

public abstract class AbstractNetworkNode implements NetworkNode {
    private Network network;
    private boolean active;

    public Network getNetwork() { return network; }
    public boolean isActive() { return active; }

    public void setNetwork(Network network) { this.network = network; }
    public void setActive(boolean active) { this.active = active; }
}
