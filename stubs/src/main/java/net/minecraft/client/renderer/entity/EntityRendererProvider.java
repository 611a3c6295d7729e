package net.minecraft.client.renderer.entity;

public class EntityRendererProvider {
}
