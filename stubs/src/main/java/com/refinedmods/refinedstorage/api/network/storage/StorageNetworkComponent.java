// Stand-in for Refined Storage's StorageNetworkComponent (com.refinedmods.refinedstorage.api.network.storage): a network's combined storage, its sources and listeners.
package com.refinedmods.refinedstorage.api.network.storage;

import com.refinedmods.refinedstorage.api.storage.Storage;
import com.refinedmods.refinedstorage.api.storage.root.RootStorageListener;

public interface StorageNetworkComponent extends Storage {
    void addSource(Storage source);

    void removeSource(Storage source);

    void addListener(RootStorageListener listener);

    void removeListener(RootStorageListener listener);
}
