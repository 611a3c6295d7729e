// Stand-in for Minecraft's CameraRenderState (net.minecraft.client.renderer.state.level): the camera data handed to entity renderers.
package net.minecraft.client.renderer.state.level;

public class CameraRenderState {
}
