package com.refinedmods.refinedstorage.api.resource;

public class ResourceAmount {
}
