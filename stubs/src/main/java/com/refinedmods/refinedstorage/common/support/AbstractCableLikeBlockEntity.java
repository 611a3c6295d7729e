package com.refinedmods.refinedstorage.common.support;

public class AbstractCableLikeBlockEntity {
}
