// Stand-in for Minecraft's LerpingBossEvent (net.minecraft.client.gui.components): a boss bar as the client shows it.
package net.minecraft.client.gui.components;

import java.util.UUID;

public class LerpingBossEvent {
    private final UUID id;

    public LerpingBossEvent(UUID id) {
        this.id = id;
    }
}
