package net.minecraft.client.resources.model;

public class ModelDebugName {
}
