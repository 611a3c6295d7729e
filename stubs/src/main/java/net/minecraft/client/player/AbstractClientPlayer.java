// Stand-in for Minecraft's AbstractClientPlayer (net.minecraft.client.player): a player as seen by the client, with its skin.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.world.entity.player.Player;

public abstract class AbstractClientPlayer extends Player {
    private PlayerSkin skin = PlayerSkin.DEFAULT;

    protected AbstractClientPlayer(ClientLevel level, GameProfile profile) {
        super(level, profile);
    }

    public PlayerSkin getSkin() {
        return skin;
    }
}
