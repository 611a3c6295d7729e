package com.refinedmods.refinedstorage.api.resource.list;

public class MutableResourceList {
}
