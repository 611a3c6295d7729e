// Stand-in for Refined Storage's Network (com.refinedmods.refinedstorage.api.network): a storage network made of components.
package com.refinedmods.refinedstorage.api.network;

public interface Network {
    <T> T getComponent(Class<T> componentType);
}
