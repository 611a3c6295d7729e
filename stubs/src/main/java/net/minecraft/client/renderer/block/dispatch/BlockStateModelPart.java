// Stand-in for Minecraft's BlockStateModelPart (net.minecraft.client.renderer.block.dispatch): one baked part of a block model.
package net.minecraft.client.renderer.block.dispatch;

public interface BlockStateModelPart {
}
