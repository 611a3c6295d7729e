// Stand-in for Minecraft's BlockModelRotation (net.minecraft.client.renderer.block.dispatch): a model rotation; only the identity is named by the mod.
package net.minecraft.client.renderer.block.dispatch;

public enum BlockModelRotation {
    IDENTITY
}
