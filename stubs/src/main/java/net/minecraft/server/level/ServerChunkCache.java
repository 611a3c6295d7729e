// Stand-in for Minecraft's ServerChunkCache (net.minecraft.server.level): a level's view/simulation distances and packet fan-out.
package net.minecraft.server.level;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.entity.Entity;

public class ServerChunkCache {
    private final ServerLevel level;
    private int viewDistance = 10;
    private int simulationDistance = 10;

    public ServerChunkCache(ServerLevel level) {
        this.level = level;
    }

    public int getViewDistance() {
        return viewDistance;
    }

    public void setViewDistance(int viewDistance) {
        this.viewDistance = viewDistance;
    }

    public int getSimulationDistance() {
        return simulationDistance;
    }

    public void setSimulationDistance(int simulationDistance) {
        this.simulationDistance = simulationDistance;
    }

    /**
     * Sends to every player in the level except the entity, with no tracking-range check, unlike
     * Minecraft, which sends only to players tracking it.
     */
    public void sendToTrackingPlayers(Entity entity, Packet<?> packet) {
        for (ServerPlayer player : level.players()) {
            if (player != entity) {
                player.connection.send(packet);
            }
        }
    }
}
