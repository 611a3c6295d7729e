// Stand-in for Refined Storage's ResourceKey (com.refinedmods.refinedstorage.api.resource): the identity of a stored resource.
package com.refinedmods.refinedstorage.api.resource;

public interface ResourceKey {
}
