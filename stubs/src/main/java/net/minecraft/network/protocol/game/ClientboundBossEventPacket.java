// Stand-in for Minecraft's ClientboundBossEventPacket (net.minecraft.network.protocol.game): a boss bar shown to, changed
// for or removed from a player; here the operation's name, the bar's id and its name and progress.
package net.minecraft.network.protocol.game;

import java.util.UUID;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.world.BossEvent;

public record ClientboundBossEventPacket(String operation, UUID id, Component name, float progress)
        implements Packet<ClientGamePacketListener> {
    public static ClientboundBossEventPacket createAddPacket(BossEvent event) {
        return new ClientboundBossEventPacket("add", event.getId(), event.getName(), event.getProgress());
    }

    public static ClientboundBossEventPacket createRemovePacket(UUID id) {
        return new ClientboundBossEventPacket("remove", id, null, 0.0F);
    }

    public static ClientboundBossEventPacket createUpdateProgressPacket(BossEvent event) {
        return new ClientboundBossEventPacket("update_progress", event.getId(), event.getName(), event.getProgress());
    }
}
