// Stand-in for Refined Storage's AbstractCableLikeBlockEntity (com.refinedmods.refinedstorage.common.support): a cable block entity; the mod only mixes into it.
package com.refinedmods.refinedstorage.common.support;

public abstract class AbstractCableLikeBlockEntity {
}
