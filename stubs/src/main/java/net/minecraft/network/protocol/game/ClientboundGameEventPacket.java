// Stand-in for Minecraft's ClientboundGameEventPacket (net.minecraft.network.protocol.game): a game event (weather change, ...) with a parameter.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;

public record ClientboundGameEventPacket(Type event, float param) implements Packet<ClientGamePacketListener> {
    public static final Type STOP_RAINING = new Type(1);
    public static final Type START_RAINING = new Type(2);
    public static final Type RAIN_LEVEL_CHANGE = new Type(7);

    public record Type(int id) {
    }
}
