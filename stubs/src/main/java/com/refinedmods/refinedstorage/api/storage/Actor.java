// Stand-in for Refined Storage's Actor (com.refinedmods.refinedstorage.api.storage): who performs a storage operation.
package com.refinedmods.refinedstorage.api.storage;

@FunctionalInterface
public interface Actor {
    String getName();
}
