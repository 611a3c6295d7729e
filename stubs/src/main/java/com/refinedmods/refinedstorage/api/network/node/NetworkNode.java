// Stand-in for Refined Storage's NetworkNode (com.refinedmods.refinedstorage.api.network.node): one node of a storage network.
package com.refinedmods.refinedstorage.api.network.node;

public interface NetworkNode {
}
