package net.minecraft.client.renderer.special;

public interface NoDataSpecialModelRenderer {
}
