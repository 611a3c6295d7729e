// Stand-in for Minecraft's LocalPlayer (net.minecraft.client.player): the player controlled on this client.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.protocol.game.ServerboundContainerClosePacket;

public class LocalPlayer extends AbstractClientPlayer {
    public ClientPacketListener connection;

    public LocalPlayer(ClientLevel level, GameProfile profile) {
        super(level, profile);
    }

    // The player closes the menu's screen: the server is told, then the client closes it.
    @Override
    public void closeContainer() {
        connection.send(new ServerboundContainerClosePacket(containerMenu == null ? 0 : containerMenu.containerId));
        clientSideCloseContainer();
    }

    public void clientSideCloseContainer() {
        super.closeContainer();
        Minecraft.getInstance().setScreen(null);
    }
}
