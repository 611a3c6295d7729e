// Stand-in for Minecraft's LerpingBossEvent (net.minecraft.client.gui.components): a boss bar as the client shows it.
package net.minecraft.client.gui.components;

import java.util.UUID;
import net.minecraft.network.chat.Component;
import net.minecraft.world.BossEvent;

/**
 * A BossEvent that also sets progress, darkening, music and fog when it is built.
 */
public class LerpingBossEvent extends BossEvent {
    public LerpingBossEvent(UUID id, Component name, float progress, BossEvent.BossBarColor color,
            BossEvent.BossBarOverlay overlay, boolean darkenScreen, boolean bossMusic, boolean worldFog) {
        super(id, name, color, overlay);
        this.progress = progress;
        this.darkenScreen = darkenScreen;
        this.playBossMusic = bossMusic;
        this.createWorldFog = worldFog;
    }
}
