package net.minecraft.client.renderer.entity;

public class RenderLayerParent<T, U> {
}
