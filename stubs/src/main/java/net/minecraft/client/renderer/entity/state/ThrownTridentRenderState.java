// Stand-in for Minecraft's ThrownTridentRenderState (net.minecraft.client.renderer.entity.state): render data of a thrown trident.
package net.minecraft.client.renderer.entity.state;

public class ThrownTridentRenderState extends EntityRenderState {
    public float yRot;
    public float xRot;
    public boolean isFoil;
}
