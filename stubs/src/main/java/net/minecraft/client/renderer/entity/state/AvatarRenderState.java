// Stand-in for Minecraft's AvatarRenderState (net.minecraft.client.renderer.entity.state): render data of a player-like avatar, with skin layer toggles.
package net.minecraft.client.renderer.entity.state;

public class AvatarRenderState extends HumanoidRenderState {
    public boolean showHat = true;
    public boolean showJacket = true;
    public boolean showLeftPants = true;
    public boolean showRightPants = true;
    public boolean showLeftSleeve = true;
    public boolean showRightSleeve = true;
    public boolean isSpectator;
}
