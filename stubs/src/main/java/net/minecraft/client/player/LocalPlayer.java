// Stand-in for Minecraft's LocalPlayer (net.minecraft.client.player): the player controlled on this client.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;
import net.minecraft.client.multiplayer.ClientLevel;

public class LocalPlayer extends AbstractClientPlayer {
    public LocalPlayer(ClientLevel level, GameProfile profile) {
        super(level, profile);
    }
}
