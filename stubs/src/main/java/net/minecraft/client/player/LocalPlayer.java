// Stand-in for Minecraft's LocalPlayer (net.minecraft.client.player): the player controlled on this client.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;

public class LocalPlayer extends AbstractClientPlayer {
    public ClientPacketListener connection;

    public LocalPlayer(ClientLevel level, GameProfile profile) {
        super(level, profile);
    }
}
