package com.refinedmods.refinedstorage.api.storage.root;

public interface RootStorageListener {
}
