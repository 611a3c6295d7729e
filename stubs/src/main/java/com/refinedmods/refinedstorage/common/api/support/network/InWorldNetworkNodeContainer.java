// Stand-in for Refined Storage's InWorldNetworkNodeContainer (com.refinedmods.refinedstorage.common.api.support.network): holds one network node of a block.
package com.refinedmods.refinedstorage.common.api.support.network;

import com.refinedmods.refinedstorage.api.network.node.NetworkNode;

public interface InWorldNetworkNodeContainer {
    NetworkNode getNode();
}
