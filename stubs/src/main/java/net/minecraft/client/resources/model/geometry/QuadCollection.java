package net.minecraft.client.resources.model.geometry;

public class QuadCollection {
}
