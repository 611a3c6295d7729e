// Stand-in for Minecraft's ServerBossEvent (net.minecraft.server.level): a boss bar and the players who see it.
package net.minecraft.server.level;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;
import net.minecraft.network.chat.Component;
import net.minecraft.world.BossEvent;

public class ServerBossEvent extends BossEvent {
    private final Set<ServerPlayer> players = new LinkedHashSet<>();

    public ServerBossEvent(UUID id, Component name, BossEvent.BossBarColor color, BossEvent.BossBarOverlay overlay) {
        super(id, name, color, overlay);
    }

    // As the host's: each player who starts or stops seeing the bar, or sees its progress change, is sent the packet.
    public void addPlayer(ServerPlayer player) {
        if (players.add(player)) {
            player.connection.send(net.minecraft.network.protocol.game.ClientboundBossEventPacket.createAddPacket(this));
        }
    }

    public void removePlayer(ServerPlayer player) {
        if (players.remove(player)) {
            player.connection.send(net.minecraft.network.protocol.game.ClientboundBossEventPacket.createRemovePacket(getId()));
        }
    }

    public void removeAllPlayers() {
        for (ServerPlayer player : java.util.List.copyOf(players)) {
            removePlayer(player);
        }
    }

    @Override
    public void setProgress(float progress) {
        if (progress != getProgress()) {
            super.setProgress(progress);
            var packet = net.minecraft.network.protocol.game.ClientboundBossEventPacket.createUpdateProgressPacket(this);
            for (ServerPlayer player : players) {
                player.connection.send(packet);
            }
        }
    }

    public Collection<ServerPlayer> getPlayers() {
        return Collections.unmodifiableCollection(players);
    }
}
