// Stand-in for Refined Storage's NetworkImpl (com.refinedmods.refinedstorage.api.network.impl): a network, plainly with one
// component: its storage (its own disks, in memory, and the sources added to it).
package com.refinedmods.refinedstorage.api.network.impl;

import com.refinedmods.refinedstorage.api.network.Network;
import com.refinedmods.refinedstorage.api.network.impl.storage.StorageNetworkComponentImpl;
import com.refinedmods.refinedstorage.api.network.storage.StorageNetworkComponent;
import com.refinedmods.refinedstorage.api.storage.InMemoryStorageImpl;

public class NetworkImpl implements Network {
    private final StorageNetworkComponent storage = new StorageNetworkComponentImpl(new InMemoryStorageImpl());

    @Override
    public <T> T getComponent(Class<T> componentType) {
        return componentType.isInstance(storage) ? componentType.cast(storage) : null;
    }
}
