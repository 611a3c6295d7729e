package com.refinedmods.refinedstorage.api.network;

public class Network {
}
