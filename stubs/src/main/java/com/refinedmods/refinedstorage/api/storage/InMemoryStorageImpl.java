// Stand-in for Refined Storage's InMemoryStorageImpl (com.refinedmods.refinedstorage.api.storage): a storage without a
// size limit, kept in memory.
package com.refinedmods.refinedstorage.api.storage;

import com.refinedmods.refinedstorage.api.core.Action;
import com.refinedmods.refinedstorage.api.resource.ResourceAmount;
import com.refinedmods.refinedstorage.api.resource.ResourceKey;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

public class InMemoryStorageImpl implements Storage {
    private final Map<ResourceKey, Long> stored = new LinkedHashMap<>();

    @Override
    public Collection<ResourceAmount> getAll() {
        return stored.entrySet().stream().map(entry -> new ResourceAmount(entry.getKey(), entry.getValue())).toList();
    }

    @Override
    public long getStored() {
        return stored.values().stream().mapToLong(Long::longValue).sum();
    }

    @Override
    public long insert(ResourceKey resource, long amount, Action action, Actor actor) {
        // A zero or negative amount gives 0 here, unlike Refined Storage, which throws an
        // IllegalArgumentException for an amount below 1.
        if (action == Action.EXECUTE && amount > 0) {
            stored.merge(resource, amount, Long::sum);
        }
        return Math.max(amount, 0);
    }

    @Override
    public long extract(ResourceKey resource, long amount, Action action, Actor actor) {
        long extracted = Math.max(0, Math.min(amount, stored.getOrDefault(resource, 0L)));
        if (action == Action.EXECUTE && extracted > 0) {
            stored.merge(resource, -extracted, Long::sum);
            stored.remove(resource, 0L);
        }
        return extracted;
    }
}
