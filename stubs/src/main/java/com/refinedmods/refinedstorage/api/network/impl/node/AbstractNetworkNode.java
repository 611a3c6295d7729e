package com.refinedmods.refinedstorage.api.network.impl.node;

public class AbstractNetworkNode {
}
