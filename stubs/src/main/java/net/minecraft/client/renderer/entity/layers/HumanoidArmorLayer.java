package net.minecraft.client.renderer.entity.layers;

public class HumanoidArmorLayer<T, U, V> {
}
