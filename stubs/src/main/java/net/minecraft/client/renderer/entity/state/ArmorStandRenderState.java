// Stand-in for Minecraft's ArmorStandRenderState (net.minecraft.client.renderer.entity.state): render data of an armor stand.
package net.minecraft.client.renderer.entity.state;

public class ArmorStandRenderState extends HumanoidRenderState {
}
