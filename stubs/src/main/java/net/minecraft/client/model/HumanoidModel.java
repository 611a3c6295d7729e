package net.minecraft.client.model;

public class HumanoidModel<T> {
}
