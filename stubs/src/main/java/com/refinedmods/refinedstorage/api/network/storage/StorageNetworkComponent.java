package com.refinedmods.refinedstorage.api.network.storage;

public class StorageNetworkComponent {
}
