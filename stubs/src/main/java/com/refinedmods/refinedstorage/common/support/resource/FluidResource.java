package com.refinedmods.refinedstorage.common.support.resource;

public class FluidResource {
}
