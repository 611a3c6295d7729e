// Stand-in for Refined Storage's RootStorageListener (com.refinedmods.refinedstorage.api.storage.root): told of each change in a network's storage.
package com.refinedmods.refinedstorage.api.storage.root;

import com.refinedmods.refinedstorage.api.resource.list.MutableResourceList;

public interface RootStorageListener {
    void changed(MutableResourceList.OperationResult change);
}
