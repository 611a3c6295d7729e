package net.minecraft.client.renderer.block.dispatch;

public class BlockModelRotation {
}
