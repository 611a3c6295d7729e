// Stand-in for Refined Storage's StorageNetworkComponentImpl (com.refinedmods.refinedstorage.api.network.impl.storage):
// a network's root storage over its sources (its own disks first, then the sources added, in order). Inserts and
// extracts go through the sources in turn; each executed change is reported to the listeners; the contents listed are
// the sum of the sources'.
package com.refinedmods.refinedstorage.api.network.impl.storage;

import com.refinedmods.refinedstorage.api.core.Action;
import com.refinedmods.refinedstorage.api.network.storage.StorageNetworkComponent;
import com.refinedmods.refinedstorage.api.resource.ResourceAmount;
import com.refinedmods.refinedstorage.api.resource.ResourceKey;
import com.refinedmods.refinedstorage.api.resource.list.MutableResourceList;
import com.refinedmods.refinedstorage.api.storage.Actor;
import com.refinedmods.refinedstorage.api.storage.Storage;
import com.refinedmods.refinedstorage.api.storage.root.RootStorageListener;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class StorageNetworkComponentImpl implements StorageNetworkComponent {
    private final List<Storage> sources = new CopyOnWriteArrayList<>();
    private final List<RootStorageListener> listeners = new CopyOnWriteArrayList<>();

    public StorageNetworkComponentImpl(Storage disks) {
        sources.add(disks);
    }

    @Override
    public void addSource(Storage source) {
        sources.add(source);
    }

    @Override
    public void removeSource(Storage source) {
        sources.remove(source);
    }

    @Override
    public void addListener(RootStorageListener listener) {
        listeners.add(listener);
    }

    @Override
    public void removeListener(RootStorageListener listener) {
        listeners.remove(listener);
    }

    @Override
    public Collection<ResourceAmount> getAll() {
        Map<ResourceKey, Long> totals = new LinkedHashMap<>();
        for (Storage source : sources) {
            for (ResourceAmount amount : source.getAll()) {
                totals.merge(amount.resource(), amount.amount(), Long::sum);
            }
        }
        return totals.entrySet().stream().map(entry -> new ResourceAmount(entry.getKey(), entry.getValue())).toList();
    }

    @Override
    public long getStored() {
        return sources.stream().mapToLong(Storage::getStored).sum();
    }

    @Override
    public long insert(ResourceKey resource, long amount, Action action, Actor actor) {
        long inserted = 0;
        // Sources are tried in the order they were added, with the network's own disks first,
        // unlike Refined Storage, which tries them by priority.
        for (Storage source : sources) {
            if (inserted < amount) {
                inserted += source.insert(resource, amount - inserted, action, actor);
            }
        }
        changed(resource, inserted, action);
        return inserted;
    }

    @Override
    public long extract(ResourceKey resource, long amount, Action action, Actor actor) {
        long extracted = 0;
        for (Storage source : sources) {
            if (extracted < amount) {
                extracted += source.extract(resource, amount - extracted, action, actor);
            }
        }
        changed(resource, -extracted, action);
        return extracted;
    }

    private void changed(ResourceKey resource, long change, Action action) {
        if (action != Action.EXECUTE || change == 0) {
            return;
        }
        long amount = getAll().stream().filter(entry -> entry.resource().equals(resource)).mapToLong(ResourceAmount::amount).sum();
        for (RootStorageListener listener : listeners) {
            listener.changed(new MutableResourceList.OperationResult(resource, change, amount));
        }
    }
}
