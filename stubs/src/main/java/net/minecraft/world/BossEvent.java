// Stand-in for Minecraft's BossEvent (net.minecraft.world): a boss bar's id, name, colour, overlay and flags.
package net.minecraft.world;

import java.util.UUID;
import net.minecraft.network.chat.Component;

public abstract class BossEvent {
    private final UUID id;
    protected Component name;
    protected BossBarColor color;
    protected BossBarOverlay overlay;
    protected float progress = 1.0F;
    protected boolean darkenScreen;
    protected boolean playBossMusic;
    protected boolean createWorldFog;

    protected BossEvent(UUID id, Component name, BossBarColor color, BossBarOverlay overlay) {
        this.id = id;
        this.name = name;
        this.color = color;
        this.overlay = overlay;
    }

    public UUID getId() {
        return id;
    }

    public Component getName() {
        return name;
    }

    public void setName(Component name) {
        this.name = name;
    }

    public float getProgress() {
        return progress;
    }

    public void setProgress(float progress) {
        this.progress = progress;
    }

    public BossBarColor getColor() {
        return color;
    }

    public BossBarOverlay getOverlay() {
        return overlay;
    }

    public BossEvent setDarkenScreen(boolean darkenScreen) {
        this.darkenScreen = darkenScreen;
        return this;
    }

    public BossEvent setPlayBossMusic(boolean playBossMusic) {
        this.playBossMusic = playBossMusic;
        return this;
    }

    public BossEvent setCreateWorldFog(boolean createWorldFog) {
        this.createWorldFog = createWorldFog;
        return this;
    }

    /**
     * Only RED here; Minecraft also has PINK, BLUE, GREEN, YELLOW, PURPLE and WHITE.
     */
    public enum BossBarColor { RED }

    /**
     * Only PROGRESS here; Minecraft also has the notched overlays.
     */
    public enum BossBarOverlay { PROGRESS }
}
