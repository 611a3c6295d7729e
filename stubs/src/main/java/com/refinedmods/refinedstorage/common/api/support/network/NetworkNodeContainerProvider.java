// Stand-in for Refined Storage's NetworkNodeContainerProvider (com.refinedmods.refinedstorage.common.api.support.network): a block's network node containers.
package com.refinedmods.refinedstorage.common.api.support.network;

import java.util.Set;

public interface NetworkNodeContainerProvider {
    Set<InWorldNetworkNodeContainer> getContainers();
}
