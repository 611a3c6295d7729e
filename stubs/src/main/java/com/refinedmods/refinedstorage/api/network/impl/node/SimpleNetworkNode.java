// Stand-in for Refined Storage's SimpleNetworkNode (com.refinedmods.refinedstorage.api.network.impl.node): a node with no
// function of its own, such as a cable's.
package com.refinedmods.refinedstorage.api.network.impl.node;

public class SimpleNetworkNode extends AbstractNetworkNode {
}
