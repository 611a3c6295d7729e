package com.refinedmods.refinedstorage.api.storage;

public interface Storage {
}
