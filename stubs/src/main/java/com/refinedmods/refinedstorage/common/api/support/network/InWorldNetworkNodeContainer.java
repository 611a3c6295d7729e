package com.refinedmods.refinedstorage.common.api.support.network;

public class InWorldNetworkNodeContainer {
}
