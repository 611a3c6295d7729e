// Stand-in for Refined Storage's Action (com.refinedmods.refinedstorage.api.core): whether a storage operation is carried out or only simulated.
package com.refinedmods.refinedstorage.api.core;

public enum Action {
    SIMULATE, EXECUTE
}
