package com.refinedmods.refinedstorage.common;

public class Platform {
}
