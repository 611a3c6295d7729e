// Stand-in for Refined Storage's ResourceAmount (com.refinedmods.refinedstorage.api.resource): a resource and how much of it.
package com.refinedmods.refinedstorage.api.resource;

public record ResourceAmount(ResourceKey resource, long amount) {
}
