package com.refinedmods.refinedstorage.api.core;

public class Action {
}
