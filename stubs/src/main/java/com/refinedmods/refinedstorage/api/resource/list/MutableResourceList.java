// Stand-in for Refined Storage's MutableResourceList (com.refinedmods.refinedstorage.api.resource.list): amounts by resource, reporting each change.
package com.refinedmods.refinedstorage.api.resource.list;

import com.refinedmods.refinedstorage.api.resource.ResourceKey;

public interface MutableResourceList {
    record OperationResult(ResourceKey resource, long change, long amount) {
    }
}
