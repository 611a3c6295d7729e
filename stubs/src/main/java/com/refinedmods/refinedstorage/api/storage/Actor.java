package com.refinedmods.refinedstorage.api.storage;

public class Actor {
}
