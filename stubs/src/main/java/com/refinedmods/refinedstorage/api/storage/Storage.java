// Stand-in for Refined Storage's Storage (com.refinedmods.refinedstorage.api.storage): a storage listing its contents, with insert and extract.
package com.refinedmods.refinedstorage.api.storage;

import com.refinedmods.refinedstorage.api.core.Action;
import com.refinedmods.refinedstorage.api.resource.ResourceAmount;
import com.refinedmods.refinedstorage.api.resource.ResourceKey;
import java.util.Collection;

public interface Storage {
    Collection<ResourceAmount> getAll();

    long getStored();

    long insert(ResourceKey resource, long amount, Action action, Actor actor);

    long extract(ResourceKey resource, long amount, Action action, Actor actor);
}
